/*
 * A multiple-choice question with four options, its answer and analysis, tagged by type and grade.
 */
package com.green.guard.data;

public class Question {
    public int id;
    public String question;
    public String optionA;
    public String optionB;
    public String optionC;
    public String optionD;
    public String answer;
    public String analysis;
    public String type;
    public String grade;
}
