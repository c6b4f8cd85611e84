/*
 * Keeps one SQLite database with two groups of data: per-app records (message logs, daily usage
 * sessions, location fixes, and package names marked hidden or suspended) and vocabulary-study
 * records (words, quiz questions, recitation summaries, missed words and per-task word lists).
 * onCreate builds every table, and callers then use the save, update, delete and get methods. Each
 * write method fetches the helper's writable database, runs one statement and closes it again.
 * Most read methods wrap a rawQuery in a transaction, pass each row to a private mapper that
 * copies columns into a plain object, and close only the cursor. Several mappers derive
 * percentages with BigDecimal. Word and question data are loaded in bulk by the initData methods,
 * which execute SQL files one line at a time.
 */
package com.green.guard.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * As an SQLiteOpenHelper, the framework opens guard.db lazily on the first getReadableDatabase or
 * getWritableDatabase call. onCreate or onUpgrade runs at that moment, not in the constructor. A
 * later get call after any db.close() reopens the file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // 数据库的名字
    private static final String DATABASE_NAME = "guard.db";
    // 数据表的名字
    private static final String TABLE_NAME = "app_log";

    private static final String COL_1 = "ID";
    private static final String COL_2 = "NAME";
    private static final String COL_3 = "AGE";

    private Context localContext;

    @SuppressLint("Range")
    private void createAppHiddenTable(SQLiteDatabase db) {
        // unique(packageName) lets saveAppHiddenToDb use INSERT OR REPLACE, so saving a package
        // again overwrites its appName instead of adding a second row.
        String wordsTableSql = "create table if not exists app_hidden (packageName text not null,appName text not null,unique(packageName));";
        System.out.println("tableSql=" + wordsTableSql);
        db.execSQL(wordsTableSql);
    }
    @SuppressLint("Range")
    private void createAppSuspendedTable(SQLiteDatabase db) {
        // updateTime is declared as date with a CURRENT_TIMESTAMP default, but saveAppSuspendToDb
        // writes epoch milliseconds into it and getAllSuspend compares it with a millisecond
        // threshold. SQLite's type affinity stores that number as an integer.
        String wordsTableSql = "create table if not exists app_suspend (packageName text not null,updateTime date not null default CURRENT_TIMESTAMP,unique(packageName));";
        System.out.println("tableSql=" + wordsTableSql);
        db.execSQL(wordsTableSql);
    }

    private void createLocationTable(SQLiteDatabase db) {
        // seq is assigned by SQLite on each insert and there is no other unique key. INSERT OR
        // REPLACE in saveLocationToDb therefore never conflicts, and every call adds a new row.
        // updateTime holds whatever epoch value the caller passes.
        String wordsTableSql = "create table if not exists app_location (seq INTEGER PRIMARY KEY AUTOINCREMENT, ymd text not null,latitude DOUBLE, longitude DOUBLE, updateTime date not null default CURRENT_TIMESTAMP,unique(seq));";
        System.out.println("createLocationTable=" + wordsTableSql);
        db.execSQL(wordsTableSql);
    }

    private void createLogTable(SQLiteDatabase db) {
        // saveLogToDb inserts by position without a column list, so it depends on this column
        // order: msgId, msgSeqId, ymd, msgBody, duration, appName, packageName, sendTime, status,
        // isDelete. status 0 marks a pending row, and updateLog sets it to 1.
        String wordsTableSql = "create table if not exists app_log (msgId text not null,msgSeqId bigint not null default 0,ymd text not null,msgBody text not null default '',duration bigint not null default 0,appName text not null,packageName text not null,sendTime date not null default CURRENT_TIMESTAMP,status tinyint not null default 0,isDelete tinyint not null default 0,unique(msgId));";
        System.out.println("messageTableSql=" + wordsTableSql);
        db.execSQL(wordsTableSql);
    }

    private void createReciteLogTable(SQLiteDatabase db) {
        // unique(taskId) keeps one summary row per task, so saveReciteLog replaces the whole row
        // each time it is called with the same taskId. getStudyReport totals only the rows whose
        // state is 1.
        String wordsTableSql = "create table if not exists reciteLog (taskId text not null,word text not null default '',count bigint not null default 0,errorCount bigint not null default 0,state bigint not null default 0,useTime bigint not null default 0,reviewCount bigint not null default 0,reviewTimes bigint not null default 0,reviewTime bigint not null default 0,lastTime date not null default CURRENT_TIMESTAMP,unique(taskId));";
        System.out.println("wordsTableSql=" + wordsTableSql);
        db.execSQL(wordsTableSql);
    }
    public void createErrorWordsTable(SQLiteDatabase db) {
        // unique(taskId,word) records each missed word at most once per task. A repeat save
        // deletes and re-inserts the row, so the lastTime default stamps it again with the current
        // time.
        String wordsTableSql = "create table if not exists errorWordsLog (taskId text not null,grade text not null default '',word text not null default '',meaning text ,pronunciation text not null default '',lastTime date not null default CURRENT_TIMESTAMP,unique(taskId,word));";
        System.out.println("wordsTableSql=" + wordsTableSql);
        db.execSQL(wordsTableSql);
    }
    public void createTempReciteWordsTable(SQLiteDatabase db) {
        // The key includes grade, so the same word taken from two grades can appear twice in one
        // task's list. errorTimes sets the descending order used by getTempTaskWords.
        String wordsTableSql = "create table if not exists tempTaskReciteWords (taskId text not null,grade text not null default '',word text not null default '',meaning text ,pronunciation text not null default '',errorTimes bigint not null default 0,lastTime date not null default CURRENT_TIMESTAMP,unique(taskId,grade,word));";
        System.out.println("tempTaskReciteWordsTableSql=" + wordsTableSql);
        db.execSQL(wordsTableSql);
    }

    private void createSessionTable(SQLiteDatabase db) {
        // unique(ymd,packageName) allows one row per day and package. saveSessionToDb's INSERT OR
        // REPLACE therefore overwrites that day's duration rather than adding to it.
        String tableSql = "create table if not exists app_session (ymd text not null,packageName text not null,duration bigint not null default 0,createTime date not null default CURRENT_TIMESTAMP,unique(ymd,packageName));";
        System.out.println("tableSql=" + tableSql);
        db.execSQL(tableSql);
    }
    public void createWordsTable(SQLiteDatabase db) {
        // reciteTimes, learnTimes and errorTimes start at 0 and are raised by updateWords,
        // updateLearnTimes and updateErrorTimes. getBooksReport and getGraspOrEasyErrorWords treat
        // reciteTimes of 3 or more as grasped. Within a vocabularyId a word may appear only once.
        String wordsTableSql = "create table if not exists words (vocabularyId bigint not null default 0,grade text not null,word text not null default '',wordId bigint not null default 0,unitNum bigint not null default 0,sort bigint not null default 0,hardLevel bigint not null default 0,meaning text ,pronunciation text ,reciteTimes bigint not null default 0,learnTimes bigint not null default 0,errorTimes bigint not null default 0,lastTime date not null default CURRENT_TIMESTAMP,unique(vocabularyId,word));";
        System.out.println("wordsTableSql=" + wordsTableSql);
        db.execSQL(wordsTableSql);
    }
    /**
     * Runs the same statement as the SQLiteDatabase overload, but fetches the helper's writable
     * database itself, so it can be called after onCreate to add the table to an existing file.
     * 'if not exists' makes it a no-op when the table is already present. The database is left
     * open.
     */
    public void createWordsTable() {
        SQLiteDatabase wdb = this.getWritableDatabase();
        String wordsTableSql = "create table if not exists words (vocabularyId bigint not null default 0,grade text not null,word text not null default '',wordId bigint not null default 0,unitNum bigint not null default 0,sort bigint not null default 0,hardLevel bigint not null default 0,meaning text ,pronunciation text ,reciteTimes bigint not null default 0,learnTimes bigint not null default 0,errorTimes bigint not null default 0,lastTime date not null default CURRENT_TIMESTAMP,unique(vocabularyId,word));";
        System.out.println("wordsTableSql=" + wordsTableSql);
        wdb.execSQL(wordsTableSql);
    }
    /**
     * Outside-onCreate form of createErrorWordsTable(db) with the same schema. It fetches the
     * writable database itself and leaves it open.
     */
    public void createErrorWordsTable() {
        SQLiteDatabase wdb = this.getWritableDatabase();
        String wordsTableSql = "create table if not exists errorWordsLog (taskId text not null,grade text not null default '',word text not null default '',meaning text ,pronunciation text not null default '',lastTime date not null default CURRENT_TIMESTAMP,unique(taskId,word));";
        System.out.println("wordsTableSql=" + wordsTableSql);
        wdb.execSQL(wordsTableSql);
    }
    /**
     * Outside-onCreate form of createReciteLogTable(db). If reciteLog already exists in an older
     * layout, this changes nothing and updateReciteLogTable is what adds the missing columns.
     */
    public void createReciteLogTable() {
        SQLiteDatabase wdb = this.getWritableDatabase();
        String wordsTableSql = "create table if not exists reciteLog (taskId text not null,word text not null default '',count bigint not null default 0,errorCount bigint not null default 0,state bigint not null default 0,useTime bigint not null default 0,reviewCount bigint not null default 0,reviewTimes bigint not null default 0,reviewTime bigint not null default 0,lastTime date not null default CURRENT_TIMESTAMP,unique(taskId));";
        System.out.println("wordsTableSql=" + wordsTableSql);
        wdb.execSQL(wordsTableSql);
    }

    /**
     * Outside-onCreate form of createTempReciteWordsTable(db) with the same key on taskId, grade
     * and word.
     */
    public void createTempReciteWordsTable() {
        SQLiteDatabase wdb = this.getWritableDatabase();
        String wordsTableSql = "create table if not exists tempTaskReciteWords (taskId text not null,grade text not null default '',word text not null default '',meaning text ,pronunciation text not null default '',errorTimes bigint not null default 0,lastTime date not null default CURRENT_TIMESTAMP,unique(taskId,grade,word));";
        System.out.println("tempTaskReciteWordsTableSql=" + wordsTableSql);
        wdb.execSQL(wordsTableSql);
    }
    /**
     * Narrower words layout with no counters, no lastTime and no unique key. onCreate does not
     * call it; onCreate uses createWordsTable, so a table built this way needs updateWordsTable
     * before errorTimes or learnTimes can be updated.
     */
    private void initWordsTable(SQLiteDatabase db) {
        String wordsTableSql = "create table if not exists words (vocabularyId bigint not null default 0,grade text not null,word text not null default '',wordId bigint not null default 0,unitNum bigint not null default 0,sort bigint not null default 0,hardLevel bigint not null default 0,meaning text ,pronunciation text );";
        System.out.println("wordsTableSql=" + wordsTableSql);
        db.execSQL(wordsTableSql);
    }

    public void createQuestionsTable(SQLiteDatabase db) {
        // The key is (id, grade, subject), so question ids only need to be distinct within one
        // grade and subject. updatePracticeTimes and updatePracticeErrorTimes match on id alone.
        String sql = "create table if not exists english_questions (id bigint not null default 0,question text not null default '',option_a text not null default '',option_b text not null default '',option_c text not null default '',option_d text not null default '',answer text not null default '',analysis text not null default '',bookid bigint not null default 0,subject text not null default '',type text not null default '',grade text not null default '',practiceTimes tinyint not null default 0,errorTimes tinyint not null default 0,errorAnswer text not null default '',unique(id,grade,subject));";
        System.out.println("createQuestionsTable=" + sql);
        db.execSQL(sql);
    }

    // Executes every line of the given file as an SQL statement
    public static String loadWordsDataFromFile(SQLiteDatabase database, Context context, String fileName) {

        String line;
        StringBuilder sqlBuilder = new StringBuilder();

        // Reads from a filesystem path, not from assets. Each line must be one complete statement,
        // because execSQL runs a single statement per call. There is no surrounding transaction,
        // so every line commits on its own. A failing line throws an SQLException that the
        // IOException handler does not catch: it reaches the caller, earlier lines stay applied
        // and the close below is skipped.
        try (InputStream inputStream = new FileInputStream(fileName)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = reader.readLine()) != null) {
                database.execSQL(line);
            }
            // Closes the handle that initData fetched; the next getWritableDatabase call on the
            // helper reopens it.
            database.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!sqlBuilder.toString().isEmpty()) {
            return sqlBuilder.toString();
        }
        return "";
    }

    // Executes every line of the given asset as an SQL statement and returns the executed lines
    public static String loadWordsDataSql(SQLiteDatabase database, Context context, String fileName) {

        String line;
        StringBuilder sqlBuilder = new StringBuilder();
        // Opens the file from the app's assets folder. Each line runs as its own autocommitted
        // statement, so a bad line aborts the load with an SQLException while everything before it
        // is kept and the database stays open.
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = reader.readLine()) != null) {
                System.out.println("***** execSQL ="+line );
                database.execSQL(line);
                // A newline is put in front of every line, so the returned text begins with a
                // newline. An empty asset appends nothing, and the method returns an empty string.
                sqlBuilder.append("\n"+line);
            }
            database.close();
            System.out.println("*****loadWordsDataSql ="+sqlBuilder.toString() );
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!sqlBuilder.toString().isEmpty()) {
            return sqlBuilder.toString();
        }
        return "";
    }

    public DatabaseHelper(Context context) {
        // The framework compares version 3 with the version stored in guard.db to decide whether
        // to call onUpgrade. The name is fixed, so every instance shares one file.
        super(context, DATABASE_NAME, null, 3);
        localContext = context;
        System.out.println("db DatabaseHelper");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("db onCreate");
        createLogTable(db);
        createSessionTable(db);
        createLocationTable(db);
        createWordsTable(db);
        createQuestionsTable(db);
        createReciteLogTable(db);
        createErrorWordsTable(db);
        createTempReciteWordsTable(db);
        createAppHiddenTable(db);
        createAppSuspendedTable(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS app_log");
        onCreate(db);
    }

    /**
     * String.valueOf turns a null argument into the text "null", so the not-null columns accept
     * any call. The return value is true whenever the statement runs, and a database error comes
     * back as an exception instead.
     */
    public boolean saveAppHiddenToDb(String packageName, String appName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("INSERT OR REPLACE INTO "
                + " app_hidden "
                + " VALUES(?, ?)", new Object[]{String.valueOf(packageName), String.valueOf(appName)});
        db.close();
        return true;
    }


    /**
     * updateTime is written into the SQL as a number. The VALUES list is positional and follows
     * app_suspend's order of packageName then updateTime. Saving a package that is already present
     * replaces its row and resets its time, which restarts getAllSuspend's five-minute wait.
     */
    public boolean saveAppSuspendToDb(String packageName ,long updateTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("INSERT OR REPLACE INTO "
                + " app_suspend "
                + " VALUES(? , "+updateTime+")", new Object[]{String.valueOf(packageName)});
        db.close();
        return true;
    }
    /**
     * lastTime is left out so its default stamps the row. Saving the same word twice in one task
     * keeps a single row holding the latest grade, meaning and pronunciation.
     */
    public boolean saveErrorWordsLog(String taskId, String grade, String word, String meaning, String pronunciation) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("INSERT OR REPLACE INTO "
                + " errorWordsLog(taskId,grade,word,meaning,pronunciation) "
                + " VALUES(?, ?, ?,?, ?)", new Object[]{String.valueOf(taskId), String.valueOf(grade),
                String.valueOf(word), String.valueOf(meaning), String.valueOf(pronunciation)});
        db.close();
        return true;
    }

    public boolean saveLocationToDb(String ymd,double latitude ,double longitude,long updateTime) {
        // A fix of exactly 0,0 counts as no fix and is rejected with false before the database is
        // opened; getLocation and getLocations skip such rows when reading too. Example: (0.0,
        // 0.0) returns false, while (0.0, 116.4) is stored.
        if (latitude==0&&longitude==0){
            return false;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("INSERT OR REPLACE INTO "
                + " app_location(ymd,latitude,longitude,updateTime) "
                + " VALUES(?, " + latitude + "," +longitude+","+updateTime+")", new Object[]{String.valueOf(ymd)});
        db.close();
        return true;
    }

    /**
     * This is a plain INSERT, not OR REPLACE, so a msgId already in app_log breaks unique(msgId)
     * and execSQL throws. sendTime becomes date('now'), a UTC date with no time part, and status
     * and isDelete start at 0. Because the time part is missing, a row saved today compares as
     * 00:00 plus one minute in getAllLocalLog and deleteData, so it qualifies at once after 00:01
     * UTC.
     */
    public boolean saveLogToDb(String messageDataId, int messageSeqId, String ymd,String content, int duration,String appName,String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("INSERT INTO "
                + " app_log "
                + " VALUES(?, " + messageSeqId+",?,?, "  + duration + ",?,?" +",date('now')"+",0,0)",
                new Object[]{String.valueOf(messageDataId), String.valueOf(ymd), String.valueOf(content),
                        String.valueOf(appName), String.valueOf(packageName)});
        db.close();
        return true;
    }

    /**
     * reciteCount is stored in the count column and reciteTime in useTime; getTaskReport and
     * getStudyReport read them back under those names. lastTime is a caller-supplied number that
     * deleteReciteLog later compares numerically.
     */
    public boolean saveReciteLog(String taskId, String word, int reciteCount,int errorCount, int state, int reciteTime, int reviewCount, int reviewTimes,int reviewTime,long lastTime) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("INSERT OR REPLACE INTO "
                + " reciteLog(taskId,word,count,errorCount,state,useTime,reviewCount,reviewTimes,reviewTime,lastTime) "
                + " VALUES(?, ?," + reciteCount + "," + errorCount + "," + state + "," + reciteTime + "," + reviewCount + "," + reviewTimes + "," + reviewTime + "," + lastTime +   ")",
                new Object[]{String.valueOf(taskId), String.valueOf(word)});
        db.close();
        return true;
    }

    /**
     * sessionTime replaces any duration already stored for the same day and package. createTime
     * becomes today's UTC date.
     */
    public boolean saveSessionToDb(String ymd, String packageName, long sessionTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("INSERT OR REPLACE INTO "
                + " app_session "
                + " VALUES(?, ?, " + sessionTime + ", date('now'))", new Object[]{String.valueOf(ymd), String.valueOf(packageName)});
        db.close();
        return true;
    }

    public boolean saveTempPracticeLog(String taskId,  int reciteCount, int useTime,float accuracy, long lastTime,long md) {
        int sumTime  = useTime;
        // Returning false here when reciteCount is zero comes before the integer division, which
        // would otherwise throw ArithmeticException.
        if (reciteCount==0){
            return false;
        }
        int reciteTime  = sumTime/reciteCount;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String time = sdf.format(md);

        return true;
    }

    /**
     * errorTimes is written into the SQL as a number. Replacing on (taskId, grade, word)
     * overwrites the earlier count instead of adding to it.
     */
    public boolean saveTempTaskReciteWords(String taskId, String grade, String word, String meaning, String pronunciation, int errorTimes) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("INSERT OR REPLACE INTO "
                + " tempTaskReciteWords(taskId,grade,word,meaning,pronunciation,errorTimes) "
                + " VALUES(?, ?, ?,?, ?," + errorTimes + ")", new Object[]{String.valueOf(taskId), String.valueOf(grade),
                String.valueOf(word), String.valueOf(meaning), String.valueOf(pronunciation)});
        db.close();
        return true;
    }

    /**
     * errorWordsLog has no errorTimes column, so the query supplies the constant 1 under that
     * name, and getErrorWord can map these rows like the other word lists. An SQLException is
     * swallowed, and the rows read before it are returned, so an error looks the same as an empty
     * result.
     */
    public ArrayList<Word> getErrorWords(String taskId) {
        ArrayList<Word> words=new ArrayList<Word>();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            String sql="select grade,word,meaning,pronunciation,1 as errorTimes from errorWordsLog where taskId=? ";
            System.out.println("SessionSql="+sql);
            c=db.rawQuery(sql, new String[]{String.valueOf(taskId)});
            if(c!=null){
                while (c.moveToNext()){
                    words.add(getErrorWord(c));
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if(db!=null){
                db.endTransaction();
            }
            if(c!=null){
                c.close();
            }
        }
        return words;
    }
    /**
     * Groups words by grade. count is every row, reciteCount is the words recited at least once,
     * graspCount is those recited 3 or more times, and times is the lowest reciteTimes. HAVING
     * drops grades where nothing has been recited yet. Example: four words with reciteTimes 0, 1,
     * 3 and 5 give count 4, reciteCount 3, graspCount 2 and times 0; getBook then sets rate 75.0
     * and unGraspCount 2.
     */
    public ArrayList<Book> getBooksReport() {
        ArrayList<Book> words=new ArrayList<Book>();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            String sql="select grade,count(1) as count,SUM(CASE WHEN reciteTimes <1  THEN 0 ELSE 1 END) AS reciteCount,SUM(CASE WHEN reciteTimes >=3  THEN 1 ELSE 0 END) AS graspCount,min(reciteTimes) as times from words group by  grade HAVING SUM(CASE WHEN reciteTimes <1  THEN 0 ELSE 1 END) >0";
            System.out.println("SessionSql="+sql);
            c=db.rawQuery(sql, null);
            if(c!=null){
                while (c.moveToNext()){
                    words.add(getBook(c));
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if(db!=null){
                db.endTransaction();
            }
            if(c!=null){
                c.close();
            }
        }
        return words;
    }

    /**
     * Matches on grade and word, not on vocabularyId, so the same word held under two
     * vocabularyIds in one grade has both rows raised. lastTime is overwritten with the caller's
     * number in place of the date default.
     */
    public void updateErrorTimes(String grade, String wordValue,long lastTime) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE " + "words " +
                " SET errorTimes = errorTimes + 1   ,lastTime="+lastTime+"  WHERE grade=? and  word = ?",
                new Object[]{String.valueOf(grade), String.valueOf(wordValue)});
        db.close();
    }
    /**
     * Adds the two counter columns to a words table built by the narrower layout. ADD COLUMN with
     * NOT NULL is allowed here only because a default is given, which fills existing rows with 0.
     * If a column already exists, its statement throws: the remaining statements and the close are
     * skipped.
     */
    public void updateWordsTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("ALTER TABLE words\n" +
                "ADD `learnTimes` bigint not null default 0;");
        db.execSQL("ALTER TABLE words\n" +
                "ADD `errorTimes` bigint not null default 0;");
        db.close();
    }

    /**
     * Counts one recitation. getWords lists the least-recited words first, so each call moves this
     * word back in that order and toward the grasped threshold of 3.
     */
    public void updateWords(String grade, String word,long lastTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE " + "words " +
                " SET reciteTimes = reciteTimes + 1   ,lastTime="+lastTime+"  WHERE grade=? and  word = ?",
                new Object[]{String.valueOf(grade), String.valueOf(word)});
        db.close();
    }
    /**
     * Brings an errorWordsLog that lacks grade, pronunciation and lastTime up to the layout of
     * createErrorWordsTable. As with the other ALTER methods, a column that already exists makes
     * its statement throw and stops the sequence there.
     */
    public void updateErrorWordsLogTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("ALTER TABLE errorWordsLog\n" +
                "ADD `grade` text default '';");
        db.execSQL("ALTER TABLE errorWordsLog\n" +
                "ADD `pronunciation`  text default '';");
        db.execSQL("ALTER TABLE errorWordsLog\n" +
                "ADD `lastTime` date not null default CURRENT_TIMESTAMP;");
        db.close();
    }

    /**
     * Uses the same grade-and-word match as updateErrorTimes. learnTimes is summed across all
     * words by getScoreReport.
     */
    public void updateLearnTimes(String grade, String wordValue,long lastTime) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE " + "words " +
                " SET learnTimes = learnTimes + 1   ,lastTime="+lastTime+"  WHERE grade=? and  word = ?",
                new Object[]{String.valueOf(grade), String.valueOf(wordValue)});
        db.close();
    }

    /**
     * Adds four columns to a reciteLog that has only the earlier ones; saveReciteLog names all
     * four in its column list, so it needs them. Each ADD fails if its column is already present,
     * which leaves the later ones unadded.
     */
    public void updateReciteLogTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("ALTER TABLE reciteLog\n" +
                "ADD `errorCount` bigint not null default 0;");
        db.execSQL("ALTER TABLE reciteLog\n" +
                "ADD `reviewCount` bigint not null default 0;");
        db.execSQL("ALTER TABLE reciteLog\n" +
                "ADD `reviewTimes` bigint not null default 0;");
        db.execSQL("ALTER TABLE reciteLog\n" +
                "ADD `reviewTime` bigint not null default 0;");
        db.close();
    }


    /**
     * An aggregate with no GROUP BY yields exactly one row, so the loop body runs once. With no
     * matching questions, total is 0 and the SUM and MIN columns come back NULL. Example:
     * practiceTimes 0, 2, 1 with errorTimes 0, 1, 0 give total 3, practiceCount 2, errorCount 1
     * and minTimes 0. Unlike most readers here, it opens no transaction.
     */
    public GradeInfo getGradeInfo(String grade,String subject,int bookId) {
        GradeInfo info=new GradeInfo();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            String sql = "select COUNT(*) as total,SUM(CASE WHEN practiceTimes >0 THEN 1 ELSE 0 END) as practiceCount,SUM(CASE WHEN errorTimes >0 THEN 1 ELSE 0 END) as errorCount,min(practiceTimes) as minTimes from english_questions where grade = ? and subject = ?  and bookid = "+bookId+"";
            System.out.println("SessionSql="+sql);
            c=db.rawQuery(sql, new String[]{String.valueOf(grade), String.valueOf(subject)});
            if(c!=null){
                while (c.moveToNext()){
                    info.total=c.getInt(c.getColumnIndex("total"));
                    info.practiceCount=c.getInt(c.getColumnIndex("practiceCount"));
                    info.minTimes=c.getInt(c.getColumnIndex("minTimes"));
                    info.errorCount=c.getInt(c.getColumnIndex("errorCount"));
                }
            }
        } catch (SQLException e) {
        } finally {
            if(c!=null){
                c.close();
            }
        }
         return info;
    }


    /**
     * Sums the three counters over every word; the aggregate returns one row, so the single
     * assignment in the loop gives the result. With no rows matched, the new Score from the first
     * line is returned.
     */
    public Score getScoreReport() {
        Score score=new Score();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            String sql="select sum(reciteTimes) as reciteTimes,sum(errorTimes) as errorTimes,sum(learnTimes) as learnTimes from words ";
            System.out.println("SessionSql="+sql);
            c=db.rawQuery(sql, null);
            if(c!=null){
                while (c.moveToNext()){
                    score=getScore(c);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if(db!=null){
                db.endTransaction();
            }
            if(c!=null){
                c.close();
            }
        }
        return score;
    }
    /**
     * Counts only reciteLog rows with state 1. getReport maps count(1), the number of such tasks,
     * into reciteTimes, and sum(count) into reciteCount, before working out accuracy.
     */
    public Report getStudyReport() {
        Report score=new Report();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            String sql="select count(1) as count,sum(count) as reciteCount,sum(errorCount) as errorCount,sum(useTime) as useTime from reciteLog where state=1 ";
            System.out.println("SessionSql="+sql);
            c=db.rawQuery(sql, null);
            if(c!=null){
                while (c.moveToNext()){
                    score=getReport(c);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if(db!=null){
                db.endTransaction();
            }
            if(c!=null){
                c.close();
            }
        }
        return score;
    }
    /**
     * unique(taskId) allows at most one matching row. When the task is absent, the TaskReport
     * created at the top is returned unchanged, with accuracy left at its initial value.
     */
    public TaskReport getTaskReport(String task) {
        TaskReport report=new TaskReport();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            String sql="select count,errorCount,useTime,reviewCount,reviewTime,lastTime from reciteLog where taskId=? ";
            System.out.println("SessionSql="+sql);
            c=db.rawQuery(sql, new String[]{String.valueOf(task)});
            if(c!=null){
                while (c.moveToNext()){
                    report=getTaskReport(c);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if(db!=null){
                db.endTransaction();
            }
            if(c!=null){
                c.close();
            }
        }
        return report;
    }

    /**
     * Loads words.sql from assets into the writable database; loadWordsDataSql closes it
     * afterwards.
     */
    public void initData(Context context){
        SQLiteDatabase db = this.getWritableDatabase();
        loadWordsDataSql(db, context,"words.sql");
    }

    /**
     * Same loading path, but from a filesystem path through loadWordsDataFromFile instead of an
     * asset.
     */
    public void initData(Context context,String fileName) {
        SQLiteDatabase db = this.getWritableDatabase();
        loadWordsDataFromFile(db, context,fileName);
    }
    public void initData30(Context context) {
        // This method and the initData variants that follow differ only in the asset name they
        // pass. All of them depend on loadWordsDataSql's rule of one statement per line.
        loadWordsDataSql(this.getWritableDatabase(), context,"freeExperience.sql");
    }
    public void initData10001(Context context) {
        loadWordsDataSql(this.getWritableDatabase(), context,"1000.sql");
    }public void initData00(Context context) {
        loadWordsDataSql(this.getWritableDatabase(), context,"data0.sql");
    }
    public void initData01(Context context) {
        loadWordsDataSql(this.getWritableDatabase(), context,"data1.sql");
    }
    public void initData02(Context context) {
        loadWordsDataSql(this.getWritableDatabase(), context,"data2.sql");
    }
    public void initData1800(Context context) {
        loadWordsDataSql(this.getWritableDatabase(), context,"1800.sql");
    }


    public void initData2(Context context) {
        loadWordsDataSql(this.getWritableDatabase(), context,"initData2.sql");
    }


    public void deleteData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes rows that updateLog has marked handled (status 1) once sendTime plus one minute
        // is at or before now. sendTime holds only a date, so a row from today qualifies after
        // 00:01 UTC.
        db.execSQL("DELETE FROM " + " app_log "+" WHERE status = 1 and datetime(sendTime, '+1 minute') <= datetime('now')");
        db.close();
    }

    public void deleteReciteLog(long lastTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        // lastTime is compared as a number with the caller's value. A row still holding the
        // CURRENT_TIMESTAMP text default sorts after every number in SQLite's ordering, so this
        // statement never removes it.
        db.execSQL("DELETE FROM " + " reciteLog "+" WHERE lastTime < "+lastTime+" ");
        db.close();
    }
    public void deleteAllSuspend() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears every suspended package, whatever its updateTime.
        db.execSQL("DELETE FROM app_suspend");
        db.close();
    }

    public void deleteSession(String ymd,String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the single row that unique(ymd,packageName) allows for this day and package.
        // deleteAppSession issues the same delete.
        db.execSQL("DELETE FROM " + " app_session "+" WHERE ymd = ? and packageName=?",
                new Object[]{String.valueOf(ymd), String.valueOf(packageName)});
        db.close();
    }
    public void deleteAppSession(String ymd,String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM app_session where ymd=? and packageName=?",
                new Object[]{String.valueOf(ymd), String.valueOf(packageName)});
        db.close();
    }
    public void deleteAllSession() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + " app_session ");
        db.close();
    }

    public void deleteExpireSession(String ymd) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Keeps only the rows for the given day and deletes every other ymd, earlier or later. A
        // ymd string formatted differently from the stored ones matches nothing, so the table is
        // emptied.
        db.execSQL("DELETE FROM " + " app_session "+" WHERE ymd != ? ", new Object[]{String.valueOf(ymd)});
        db.close();
    }

    /**
     * A sendTime that holds only a date converts to that day's 00:00 UTC. A row is therefore
     * deleted as soon as the argument passes that midnight in milliseconds, even if the row was
     * written later that day.
     */
    public void deleteExpireLog(long sendTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        // sendTime holds date text, so it is turned into epoch milliseconds before comparing.
        db.execSQL("DELETE FROM " + " app_log "+" WHERE strftime('%s', sendTime) * 1000 < ? ", new Object[]{sendTime});
        db.close();
    }
    public void deleteExpireLocation(long updateTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        // updateTime holds the epoch value passed to saveLocationToDb, so the argument must be in
        // the same unit for the comparison to mean anything.
        db.execSQL("DELETE FROM " + " app_location "+" WHERE updateTime < "+updateTime+" ");
        db.close();
    }
    public void updatePracticeErrorTimes(int id ,String errorAnswer) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A wrong answer also counts as a practice, so errorTimes and practiceTimes rise together,
        // and errorAnswer keeps only the latest wrong choice. Matching on id alone updates every
        // grade and subject row that shares that id.
        db.execSQL("UPDATE " + "english_questions " +
                " SET errorTimes = errorTimes + 1   , " +
                "practiceTimes = practiceTimes + 1 " +
                ",errorAnswer=?  "+
                " WHERE id=" + id, new Object[]{String.valueOf(errorAnswer)});
        db.close();
    }
    public void updatePracticeTimes(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // getQuestions orders by practiceTimes, so each call moves this question behind the ones
        // practised less.
        db.execSQL("UPDATE " + "english_questions " +
                " SET practiceTimes = practiceTimes + 1 " +
                " WHERE id=" + id);
        db.close();
    }

    public void deleteAppSuspend(String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + " app_suspend "+" WHERE packageName=?", new Object[]{String.valueOf(packageName)});
        db.close();
    }
    public void deleteAppHidden(String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + " app_hidden "+" WHERE packageName=?", new Object[]{String.valueOf(packageName)});
        db.close();
    }

    /**
     * Setting status to 1 takes the row out of getAllLocalLog's status-0 selection and makes it
     * eligible for deleteData. The stored msgSeqId is replaced with the given one.
     */
    public void updateLog(String messageDataId, long messageSeqId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE " + "app_log " +
                " SET status = 1 ,msgSeqId="+messageSeqId+"  WHERE msgId = ?", new Object[]{String.valueOf(messageDataId)});
        db.close();
    }

    @SuppressLint("Range")
    private Location getLocalLocation(Cursor c) {
        Location location=new Location();
        location.ymd=c.getString(c.getColumnIndex("ymd"));
        location.seq=c.getInt(c.getColumnIndex("seq"));
        location.updateTime=c.getLong(c.getColumnIndex("updateTime"));
        location.latitude=c.getDouble(c.getColumnIndex("latitude"));
        location.longitude=c.getDouble(c.getColumnIndex("longitude"));
        return location;
    }
    @SuppressLint("Range")
    private Session getLocalSession(Cursor c) {
        Session session=new Session();
        session.ymd=c.getString(c.getColumnIndex("ymd"));
        session.duration=c.getInt(c.getColumnIndex("duration"));
        session.packageName=c.getString(c.getColumnIndex("packageName"));
        return session;
    }
    @SuppressLint("Range")
    private Log getLocalLog(Cursor c) {
        Log log=new Log();
        log.msgId=c.getString(c.getColumnIndex("msgId"));
        log.seq=c.getInt(c.getColumnIndex("msgSeqId"));
        log.ymd=c.getString(c.getColumnIndex("ymd"));
        log.msgBody=c.getString(c.getColumnIndex("msgBody"));
        log.duration=c.getInt(c.getColumnIndex("duration"));
        log.appName=c.getString(c.getColumnIndex("appName"));
        log.packageName=c.getString(c.getColumnIndex("packageName"));
        return log;
    }

    /**
     * msgBody is parsed as JSON into a Log only to take its start and end; msgBody and seq are not
     * copied. Text that is not valid JSON makes Gson throw, and an empty body parses to null, so
     * reading start throws NullPointerException. The caller's SQLException handler catches
     * neither.
     */
    private Log getNewLocalLog(Cursor c) {
        Log log=new Log();
        Log log1 = new Gson().fromJson(c.getString(c.getColumnIndex("msgBody")), Log.class);
        log.start=log1.start;
        log.end=log1.end;
        log.ymd=c.getString(c.getColumnIndex("ymd"));
        log.msgId=c.getString(c.getColumnIndex("msgId"));
        log.duration=c.getInt(c.getColumnIndex("duration"));
        log.appName=c.getString(c.getColumnIndex("appName"));
        log.packageName=c.getString(c.getColumnIndex("packageName"));

        return log;
    }

    @SuppressLint("Range")
    private TaskReport getTaskReport(Cursor c) {
        TaskReport report=new TaskReport();
        report.reciteCount=c.getInt(c.getColumnIndex("count"));
        report.errorCount=c.getInt(c.getColumnIndex("errorCount"));
        report.reciteTime=c.getInt(c.getColumnIndex("useTime"));
        report.reviewTime=c.getInt(c.getColumnIndex("reviewTime"));
        report.reviewCount=c.getInt(c.getColumnIndex("reviewCount"));
        report.lastTime=c.getLong(c.getColumnIndex("lastTime"));
        System.out.println("reciteCount="+report.reciteCount);
        System.out.println("errorCount="+report.errorCount);
        System.out.println("reciteTime="+report.reciteTime);
        System.out.println("reviewTime="+report.reviewTime);
        System.out.println("reviewCount="+report.reviewCount);
        System.out.println("lastTime="+report.lastTime);
        if (report.reciteCount>0){
            report.accuracy = new BigDecimal(report.reciteCount-report.errorCount).divide(new BigDecimal(report.reciteCount),4, RoundingMode.HALF_UP).multiply(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP).floatValue();
        }
        return report;
    }
    @SuppressLint("Range")
    public Report getReport(Cursor c) {
        Report report=new Report();
        report.reciteTimes=c.getInt(c.getColumnIndex("count"));
        report.reciteCount=c.getInt(c.getColumnIndex("reciteCount"));
        report.errorCount=c.getInt(c.getColumnIndex("errorCount"));
        report.useTime=c.getInt(c.getColumnIndex("useTime"));
        System.out.println("reciteCount="+report.reciteCount);
        System.out.println("errorCount="+report.errorCount);
        System.out.println("reciteTime="+report.useTime);
        if (report.reciteCount>0){
            report.accuracy = new BigDecimal(report.reciteCount-report.errorCount).divide(new BigDecimal(report.reciteCount),3, RoundingMode.HALF_UP).multiply(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP).floatValue();
        }
        return report;
    }
    @SuppressLint("Range")
    public Score getScore(Cursor c) {
        Score report=new Score();
        report.reciteTimes=c.getInt(c.getColumnIndex("reciteTimes"));
        report.errorTimes=c.getInt(c.getColumnIndex("errorTimes"));
        report.learnTimes=c.getInt(c.getColumnIndex("learnTimes"));
        return report;
    }
    @SuppressLint("Range")
    private Book getBook(Cursor c) {
        Book book=new Book();
        book.bookName=c.getString(c.getColumnIndex("grade"));
        book.count=c.getInt(c.getColumnIndex("count"));
        book.graspCount=c.getInt(c.getColumnIndex("graspCount"));
        book.reciteCount=c.getInt(c.getColumnIndex("reciteCount"));
        book.times=c.getInt(c.getColumnIndex("times"));
        book.unGraspCount = book.count - book.graspCount;
        if (book.count>0){
            book.rate = new BigDecimal(book.reciteCount).divide(new BigDecimal(book.count),4, RoundingMode.HALF_UP).multiply(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP).floatValue();
        }
        return book;
    }
    /**
     * Returns the number of words with errorTimes at or above the threshold by loading them all
     * and taking the list size. The paged overload uses the same filter, so this is the total its
     * pages are drawn from.
     */
    public int getErrorWordsBook(  int errorTimes) {
        ArrayList<Word> words=new ArrayList<Word>();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            String sql="select grade,word,meaning,pronunciation,errorTimes from words where errorTimes>="+errorTimes;
            System.out.println("SessionSql="+sql);
            c=db.rawQuery(sql, null);
            if(c!=null){
                while (c.moveToNext()){
                    words.add(getErrorWord(c));
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if(db!=null){
                db.endTransaction();
            }
            if(c!=null){
                c.close();
            }
        }
        return words.size();
    }
    /**
     * The offset is (currentPage − 1) × pageSize, so pages start at 1. Example: pageSize 20 and
     * currentPage 3 skip 40 rows and return rows 41–60. currentPage 0 gives a negative offset,
     * which SQLite treats as 0. Ties in errorTimes go to the most recent lastTime.
     */
    public ArrayList<Word> getErrorWordsBook(  int pageSize,int currentPage, int errorTimes) {
        ArrayList<Word> words=new ArrayList<Word>();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            String sql="select grade,word,meaning,pronunciation,errorTimes from words where errorTimes>="+errorTimes+" order by errorTimes desc, lastTime desc limit "+pageSize+" offset "+(currentPage-1)*pageSize+" ";
            System.out.println("SessionSql="+sql);
            c=db.rawQuery(sql, null);
            if(c!=null){
                while (c.moveToNext()){
                    words.add(getErrorWord(c));
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if(db!=null){
                db.endTransaction();
            }
            if(c!=null){
                c.close();
            }
        }
        return words;
    }
    /**
     * type 1 counts words recited 3 or more times. Any other value counts words with errorTimes
     * strictly greater than 3, unlike the at-or-above test in getErrorWordsBook.
     */
    public int getGraspOrEasyErrorWords( int type) {
        ArrayList<Word> words=new ArrayList<Word>();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            String sql= type==1?"select grade,word,meaning,pronunciation,sort from words where reciteTimes>=3 ":"select grade,word,meaning,pronunciation,sort from words where errorTimes>3  ";
            System.out.println("SessionSql="+sql);
            c=db.rawQuery(sql, null);
            if(c!=null){
                while (c.moveToNext()){
                    words.add(getWord(c));
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if(db!=null){
                db.endTransaction();
            }
            if(c!=null){
                c.close();
            }
        }
        return words.size();
    }

    /**
     * Returns one task's list with the most-missed words first. An unknown taskId gives an empty
     * list.
     */
    public ArrayList<Word> getTempTaskWords(String taskId) {
        ArrayList<Word> words=new ArrayList<Word>();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            String sql="select grade,word,meaning,pronunciation,errorTimes from tempTaskReciteWords where taskId=? order by errorTimes desc";
            System.out.println("SessionSql="+sql);
            c=db.rawQuery(sql, new String[]{String.valueOf(taskId)});
            if(c!=null){
                while (c.moveToNext()){
                    words.add(getErrorWord(c));
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if(db!=null){
                db.endTransaction();
            }
            if(c!=null){
                c.close();
            }
        }
        return words;
    }

    @SuppressLint("Range")
    private Question getQuestion(Cursor c) {
        Question question=new Question();
        question.id=c.getInt(c.getColumnIndex("id"));
        question.question=c.getString(c.getColumnIndex("question"));
        question.optionA=c.getString(c.getColumnIndex("option_a"));
        question.optionB=c.getString(c.getColumnIndex("option_b"));
        question.optionC=c.getString(c.getColumnIndex("option_c"));
        question.optionD=c.getString(c.getColumnIndex("option_d"));
        question.answer=c.getString(c.getColumnIndex("answer"));
        question.type=c.getString(c.getColumnIndex("type"));
        question.analysis=c.getString(c.getColumnIndex("analysis"));
        question.grade=c.getString(c.getColumnIndex("grade"));

        return question;
    }

    @SuppressLint("Range")
    private Word getWord(Cursor c) {
        Word word=new Word();
        word.id=c.getString(c.getColumnIndex("grade"));
        word.zw=c.getString(c.getColumnIndex("meaning"));
        word.yw=c.getString(c.getColumnIndex("word"));
        word.yb=c.getString(c.getColumnIndex("pronunciation"));
        word.seq=c.getInt(c.getColumnIndex("sort"));
        return word;
    }
    private Word getErrorWord(Cursor c) {
        Word word=new Word();
        word.zw=c.getString(c.getColumnIndex("meaning"));
        word.yw=c.getString(c.getColumnIndex("word"));
        word.id=c.getString(c.getColumnIndex("grade"));
        word.yb=c.getString(c.getColumnIndex("pronunciation"));
        word.errorTimes=c.getInt(c.getColumnIndex("errorTimes"));
        word.seq=c.getInt(c.getColumnIndex("errorTimes"));
        return word;
    }

    /**
     * Least-practised questions come first, with ties broken by id. As updatePracticeTimes raises
     * the counts, repeated calls move through the whole set. bookId and limit are written into the
     * SQL as numbers, and there is no transaction.
     */
    public ArrayList<Question> getQuestions(String grade,String subject,int bookId, int limit) {
        ArrayList<Question> words=new ArrayList<Question>();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            String sql="select id, question," +
                    " option_a," +
                    " option_b," +
                    " option_c," +
                    " option_d," +
                    " answer, " +
                    "analysis,  " +
                    "type," +
                    "grade from english_questions where grade=?  and subject = ?  and bookid = "+bookId+" order by practiceTimes,id limit "+limit+"";
            System.out.println("SessionSql="+sql);
            c=db.rawQuery(sql, new String[]{String.valueOf(grade), String.valueOf(subject)});
            if(c!=null){
                while (c.moveToNext()){
                    words.add(getQuestion(c));
                }
            }
        } catch (SQLException e) {
        } finally {
            if(c!=null){
                c.close();
            }
        }
        return words;
    }
    public ArrayList<Word> getWords(String grade,int unitId, int limit) {
        ArrayList<Word> words=new ArrayList<Word>();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            // A unitId above 0 narrows the query to that unit; 0 or a negative value takes the
            // whole grade. Rows whose meaning is NULL or empty are skipped. Ordering by
            // reciteTimes then sort puts never-recited words first, in book order.
            String sql=unitId>0?"select grade,word,meaning,pronunciation,sort from words where grade=? and unitNum="+unitId+" and meaning IS NOT NULL AND meaning <> '' order by reciteTimes,sort limit "+limit+"":"select grade,word,meaning,pronunciation,sort from words where grade=? and meaning IS NOT NULL AND meaning <> '' order by reciteTimes,sort limit "+limit+"";
            System.out.println("SessionSql="+sql);
            c=db.rawQuery(sql, new String[]{String.valueOf(grade)});
            if(c!=null){
                while (c.moveToNext()){
                    words.add(getWord(c));
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if(db!=null){
                db.endTransaction();
            }
            if(c!=null){
                c.close();
            }
        }
        return words;
    }

    /**
     * offset is a 1-based page number, not a row offset. Example: limit 50 and offset 2 skip 50
     * rows; offset 1 starts at the first row. Rows go through getNewLocalLog, so start and end
     * come from the JSON in msgBody.
     */
    public List<Log> getLocalLog(String yMd,int limit,int offset) {
        ArrayList<Log> logs=new ArrayList<Log>();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            c=db.rawQuery("select * from app_log where ymd=?" +
                    " ORDER BY sendTime ASC LIMIT "+limit+" offset "+((offset-1)*limit)+"", new String[]{String.valueOf(yMd)});
            if(c!=null){
                while (c.moveToNext()){
                    logs.add(getNewLocalLog(c));
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if(db!=null){
                db.endTransaction();
            }
            if(c!=null){
                c.close();
            }
        }
        return logs;
    }
    public List<Log> getAllLocalLog() {
        ArrayList<Log> logs=new ArrayList<Log>();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            // Returns at most 100 pending rows (status 0) at least a minute old, oldest first.
            // After updateLog sets status 1, a row leaves this selection.
            c=db.rawQuery("select * from app_log where status=0 and datetime(sendTime, '+1 minute') <= datetime('now') ORDER BY sendTime ASC LIMIT 100", null);
            if(c!=null){
                while (c.moveToNext()){
                    logs.add(getLocalLog(c));
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if(db!=null){
                db.endTransaction();
            }
            if(c!=null){
                c.close();
            }
        }
        return logs;
    }

    /**
     * The time test is strict (updateTime > s_time), while getLocations includes both ends of its
     * range. Rows at 0,0 are dropped in the loop instead of in SQL, so they still count toward the
     * rows read.
     */
    public ArrayList<Location> getLocation(String yMd,long s_time) {
        ArrayList<Location> locations=new ArrayList<Location>();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            String sql="select * from app_location where ymd=? and updateTime>"+s_time;
            System.out.println("SessionSql="+sql);
            c=db.rawQuery(sql, new String[]{String.valueOf(yMd)});
            if(c!=null){
                while (c.moveToNext()){
                    Location location = getLocalLocation(c);
                    if (location.latitude==0&&location.longitude==0){
                        continue;
                    }
                    locations.add(location);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if(db!=null){
                db.endTransaction();
            }
            if(c!=null){
                c.close();
            }
        }
        return locations;
    }

    /**
     * Inclusive range: a row whose updateTime equals s_time or e_time is returned. The 0,0 rule
     * from saveLocationToDb is applied here too.
     */
    public ArrayList<Location> getLocations(String yMd,long s_time,long e_time) {
        ArrayList<Location> locations=new ArrayList<Location>();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            String sql="select * from app_location where ymd=? and updateTime>="+s_time+" and updateTime<="+e_time;
            System.out.println("SessionSql="+sql);
            c=db.rawQuery(sql, new String[]{String.valueOf(yMd)});
            if(c!=null){
                while (c.moveToNext()){
                    Location location = getLocalLocation(c);
                    if (location.latitude==0&&location.longitude==0){
                        continue;
                    }
                    locations.add(location);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if(db!=null){
                db.endTransaction();
            }
            if(c!=null){
                c.close();
            }
        }
        return locations;
    }
    @SuppressLint("Range")
    public List<Application> getAllSuspend() {
        // The threshold is now minus 300000 ms, five minutes, so only packages whose suspend time
        // was saved more than five minutes ago are returned. Example: now at 1,000,000 ms gives a
        // threshold of 700,000. A row with updateTime 650,000 is returned; one with 750,000 is
        // not.
        long updateTime = (System.currentTimeMillis() - 1000 * 60 * 5);
        ArrayList<Application> children=new ArrayList<Application>();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            String sql="select * from app_suspend where updateTime<"+updateTime;
            System.out.println("SessionSql="+sql);
            c=db.rawQuery(sql, null);
            if(c!=null){
                while (c.moveToNext()){
                    Application app = new Application();
                    app.packageName=c.getString(c.getColumnIndex("packageName"));
                    System.out.println("app.packageName="+app.packageName);
                    children.add(app);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if(db!=null){
                db.endTransaction();
            }
            if(c!=null){
                c.close();
            }
        }
        return children;
    }
    /**
     * Returns every suspended package with no time filter, unlike getAllSuspend. Only packageName
     * is filled in.
     */
    public List<Application> getAllSuspends() {
        ArrayList<Application> children=new ArrayList<Application>();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            String sql="select * from app_suspend";
            System.out.println("SessionSql="+sql);
            c=db.rawQuery(sql, null);
            if(c!=null){
                while (c.moveToNext()){
                    Application app = new Application();
                    app.packageName=c.getString(c.getColumnIndex("packageName"));
                    System.out.println("app.packageName="+app.packageName);
                    children.add(app);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if(db!=null){
                db.endTransaction();
            }
            if(c!=null){
                c.close();
            }
        }
        return children;
    }
    @SuppressLint("Range")
    public List<Application> getAllHidden() {
        ArrayList<Application> children=new ArrayList<Application>();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            String sql="select * from app_hidden ";
            System.out.println("SessionSql="+sql);
            c=db.rawQuery(sql, null);
            if(c!=null){
                while (c.moveToNext()){
                    Application app = new Application();
                    app.packageName=c.getString(c.getColumnIndex("packageName"));
                    app.appName=c.getString(c.getColumnIndex("appName"));
                    app.state=1;
                    app.isThirdApp=1;
                    children.add(app);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if(db!=null){
                db.endTransaction();
            }
            if(c!=null){
                c.close();
            }
        }
        return children;
    }
    /**
     * Returns the per-package durations stored for the given day by saveSessionToDb. Because of
     * unique(ymd,packageName), each package appears at most once.
     */
    public List<Session> getAllSession(String yMd) {
        ArrayList<Session> children=new ArrayList<Session>();
        SQLiteDatabase db = null;
        Cursor c=null;
        try {
            db = this.getReadableDatabase();
            db.beginTransaction();
            String sql="select * from app_session where ymd=?";
            System.out.println("SessionSql="+sql);
            c=db.rawQuery(sql, new String[]{String.valueOf(yMd)});
            if(c!=null){
                while (c.moveToNext()){
                    children.add(getLocalSession(c));
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if(db!=null){
                db.endTransaction();
            }
            if(c!=null){
                c.close();
            }
        }
        return children;
    }
}
