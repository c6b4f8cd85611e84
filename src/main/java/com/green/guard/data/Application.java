package com.green.guard.data;

/**
 * An app under control: hidden or suspended.
 */
public class Application {
    public String packageName;
    public String appName;
    public int state;
    public int isThirdApp;
}
