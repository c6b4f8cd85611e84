/*
 * Exercises DatabaseHelper against Robolectric's SQLite, with a fresh helper for each test that is
 * closed afterwards. Rows get into the tables in three ways: through the helper's save methods,
 * through the bundled initData loaders, or through load(), which writes INSERT statements to a
 * temp file and passes its path to initData(app, path). Results are flattened by join into
 * comma-separated strings, so each expected string checks both the rows returned and their order.
 * Some tests also run raw SQL to place rows the save methods reject, or to rebuild tables in an
 * older shape before calling the upgrade methods.
 */
package com.green.guard.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /**
     * G is a grade name that the bundled word data contains, and W is a column list for the words
     * table that tests pass to load.
     */
    private static final String G = "三年级上册", W = "words(grade,unitNum,sort,word,meaning,reciteTimes,errorTimes)";
    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseHelper db;

    @Before
    public void setUp() {
        db = new DatabaseHelper(app);
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * String.valueOf turns each mapped value into text, so a null field appears as "null" in the
     * joined result.
     */
    private static <T> String join(List<T> list, Function<T, Object> f) {
        return list.stream().map(f).map(String::valueOf).collect(Collectors.joining(","));
    }

    /**
     * Each row string becomes one INSERT line. The table argument can carry a column list, as W
     * does.
     */
    private void load(String table, String... rows) throws Exception {
        File f = File.createTempFile("dbs", ".sql");
        Files.write(f.toPath(), Arrays.stream(rows).map(r -> "INSERT INTO " + table + " VALUES(" + r + ");")
                .collect(Collectors.toList()));
        db.initData(app, f.getPath());
    }

    @Test
    public void appControlListsAreSavedListedAndDeleted() {
        db.saveAppHiddenToDb("p.a", "A");
        // Saving the same package again replaces the app name instead of adding a row, so p.a
        // appears once with A2.
        db.saveAppHiddenToDb("p.a", "A2");
        db.saveAppHiddenToDb("p.b", "B");
        assertEquals("p.a A2 1 1,p.b B 1 1",
                join(db.getAllHidden(), a -> a.packageName + " " + a.appName + " " + a.state + " " + a.isThirdApp));
        db.deleteAppHidden("p.a");
        assertEquals("p.b", join(db.getAllHidden(), a -> a.packageName));
        long now = System.currentTimeMillis();
        // These rows are 305 and 295 seconds old. getAllSuspend returns only the older one, so its
        // age cutoff lies between those two values, while getAllSuspends returns both in insertion
        // order.
        db.saveAppSuspendToDb("s.old", now - 305_000);
        db.saveAppSuspendToDb("s.new", now - 295_000);
        assertEquals("s.old", join(db.getAllSuspend(), a -> a.packageName));
        assertEquals("s.old,s.new", join(db.getAllSuspends(), a -> a.packageName));
        db.deleteAppSuspend("s.old");
        assertEquals("s.new", join(db.getAllSuspends(), a -> a.packageName));
        db.deleteAllSuspend();
        assertTrue(db.getAllSuspends().isEmpty());
    }

    @Test
    public void usageLogsAndSessionsAreQueuedSentPagedAndExpired() {
        db.saveLogToDb("m1", 0, "d1", "{\"start\":10,\"end\":20}", 10, "A", "p.a");
        db.saveLogToDb("m2", 0, "d1", "{\"start\":30,\"end\":50}", 20, "B", "p.b");
        db.saveLogToDb("m3", 0, "d2", "{\"start\":60,\"end\":70}", 10, "A", "p.a");
        try {
            // A second log with msgId m1 fails with SQLException, so msgId must be unique.
            db.saveLogToDb("m1", 0, "d2", "{}", 1, "C", "p.c");
            fail();
        } catch (SQLException expected) {
        }
        db.getWritableDatabase().execSQL("update app_log set sendTime=datetime(sendTime,'-1 minute')");
        assertEquals("m1 A p.a 10,m2 B p.b 20,m3 A p.a 10",
                join(db.getAllLocalLog(), l -> l.msgId + " " + l.appName + " " + l.packageName + " " + l.duration));
        db.updateLog("m1", 7);
        assertEquals("m2,m3", join(db.getAllLocalLog(), l -> l.msgId));
        // The last two arguments act as page size and 1-based page number: size 1 gives m1 on page
        // 1 and m2 on page 2.
        assertEquals("m1 10 20", join(db.getLocalLog("d1", 1, 1), l -> l.msgId + " " + l.start + " " + l.end));
        assertEquals("m2 30 50", join(db.getLocalLog("d1", 1, 2), l -> l.msgId + " " + l.start + " " + l.end));
        // deleteData removes only m1, the row updateLog touched, and keeps m2 and m3.
        db.deleteData();
        assertEquals("m2", join(db.getLocalLog("d1", 9, 1), l -> l.msgId));
        assertEquals("m2,m3", join(db.getAllLocalLog(), l -> l.msgId));
        // 172,800,000 ms is 48 hours. A cutoff 48 hours in the past keeps every log, and one 48
        // hours in the future removes them all.
        db.deleteExpireLog(System.currentTimeMillis() - 172_800_000L);
        assertEquals("m2,m3", join(db.getAllLocalLog(), l -> l.msgId));
        db.deleteExpireLog(System.currentTimeMillis() + 172_800_000L);
        assertTrue(db.getAllLocalLog().isEmpty());

        db.saveSessionToDb("d1", "p.a", 5);
        // A second save for the same day and package replaces the duration, giving p.a 9 rather
        // than two rows.
        db.saveSessionToDb("d1", "p.a", 9);
        db.saveSessionToDb("d1", "p.b", 3);
        db.saveSessionToDb("d1", "p.c", 4);
        db.saveSessionToDb("d2", "p.a", 1);
        assertEquals("p.a 9,p.b 3,p.c 4", join(db.getAllSession("d1"), s -> s.packageName + " " + s.duration));
        db.deleteSession("d1", "p.a");
        db.deleteAppSession("d1", "p.b");
        assertEquals("p.c", join(db.getAllSession("d1"), s -> s.packageName));
        // Keeps the rows of the day passed in and removes those of other days: d1 keeps p.c and d2
        // is emptied.
        db.deleteExpireSession("d1");
        assertEquals("p.c", join(db.getAllSession("d1"), s -> s.packageName));
        assertTrue(db.getAllSession("d2").isEmpty());
        db.deleteAllSession();
        assertTrue(db.getAllSession("d1").isEmpty());
    }

    @Test
    public void locationsSkipNoFixAndFilterByTime() {
        assertFalse(db.saveLocationToDb("d", 0, 0, 150));
        assertTrue(db.saveLocationToDb("d", 1.5, 2.5, 100));
        assertTrue(db.saveLocationToDb("d", 0, 3, 200));
        assertTrue(db.saveLocationToDb("d", 4, 0, 300));
        db.saveLocationToDb("e", 5, 5, 200);
        // The raw insert gets a 0/0 row past the save check. getLocation(d, 100) still leaves it
        // out, and also leaves out the row at exactly 100, while getLocations includes both ends
        // of its range.
        db.getWritableDatabase().execSQL("insert into app_location(ymd,latitude,longitude,updateTime) values('d',0,0,250)");
        assertEquals("0.0/3.0 200,4.0/0.0 300", join(db.getLocation("d", 100), l -> l.latitude + "/" + l.longitude + " " + l.updateTime));
        assertEquals("1.5/2.5 100,0.0/3.0 200", join(db.getLocations("d", 100, 200), l -> l.latitude + "/" + l.longitude + " " + l.updateTime));
        // The row at exactly 200 survives, so the cutoff removes only times below it.
        db.deleteExpireLocation(200);
        assertEquals("200,300", join(db.getLocations("d", 0, 999), l -> l.updateTime));
    }

    @Test
    public void wordStudyRecordsAndReports() {
        db.initData(app);
        assertEquals("apple,cat,dog,pen", join(db.getWords(G, 0, 9), w -> w.yw));
        db.updateWords(G, "apple", 1);
        db.updateErrorTimes(G, "cat", 2);
        db.updateLearnTimes(G, "dog", 3);
        assertEquals("cat n. 猫 kæt " + G + " 2", join(db.getWords(G, 1, 1), w -> w.yw + " " + w.zw + " " + w.yb + " " + w.id + " " + w.seq));
        Score s = db.getScoreReport();
        assertEquals("1 1 1", s.reciteTimes + " " + s.errorTimes + " " + s.learnTimes);
        // The rate is the recited share as a percentage: 1 recited of 4 words gives 25.0.
        assertEquals(G + " 4 1 0 4 0 25.0", join(db.getBooksReport(),
                b -> b.bookName + " " + b.count + " " + b.reciteCount + " " + b.graspCount + " " + b.unGraspCount + " " + b.times + " " + b.rate));
        assertEquals(1, db.getErrorWordsBook(1));
        assertEquals("cat 1", join(db.getErrorWordsBook(10, 1, 1), w -> w.yw + " " + w.errorTimes));
        db.saveTempTaskReciteWords("t", G, "pen", "n. 钢笔", "pen", 1);
        db.saveTempTaskReciteWords("t", G, "dog", "n. 狗", "dɒg", 1);
        db.saveTempTaskReciteWords("t", G, "pen", "n. 钢笔", "pen", 2);
        // Saving pen a second time updates its entry to 2 instead of adding one, and pen is listed
        // before dog.
        assertEquals("pen 2,dog 1", join(db.getTempTaskWords("t"), w -> w.yw + " " + w.errorTimes));
        db.saveErrorWordsLog("t", G, "cat", "n. 猫", "kæt");
        assertEquals("cat n. 猫 kæt 1", join(db.getErrorWords("t"), w -> w.yw + " " + w.zw + " " + w.yb + " " + w.errorTimes));
        db.saveReciteLog("t", "apple", 10, 3, 1, 60, 2, 1, 5, 1000);
        TaskReport r = db.getTaskReport("t");
        // Accuracy is (reciteCount - errorCount) / reciteCount as a percentage: (10 - 3) / 10
        // gives 70.0.
        assertEquals("10 3 60 2 5 1000 70.0", r.reciteCount + " " + r.errorCount + " " + r.reciteTime + " "
                + r.reviewCount + " " + r.reviewTime + " " + r.lastTime + " " + r.accuracy);
        Report sr = db.getStudyReport();
        assertEquals("1 10 3 60 70.0", sr.reciteTimes + " " + sr.reciteCount + " " + sr.errorCount + " " + sr.useTime + " " + sr.accuracy);
        // The only log has lastTime 1000, which is below the cutoff of 1001, so it is deleted.
        db.deleteReciteLog(1001);
        assertEquals(0, db.getTaskReport("t").reciteCount);
    }

    @Test
    public void wordOrderThresholdsPagesAndRounding() throws Exception {
        load(W, "'g',1,1,'a','ma',2,3", "'g',1,2,'b','mb',3,4", "'g',2,3,'c','mc',0,0", "'g',2,0,'d','md',0,0",
                "'g',1,4,'n',NULL,0,0", "'g',1,5,'e','',0,0", "'h',1,1,'x','mx',0,5");
        assertEquals("d,c,a,b", join(db.getWords("g", 0, 9), w -> w.yw));
        assertEquals("a,b", join(db.getWords("g", 1, 9), w -> w.yw));
        assertEquals("d,c", join(db.getWords("g", 0, 2), w -> w.yw));
        // Count 6 includes n and e. Two recited out of 6 gives 33.333…, reported rounded to two
        // decimals as 33.33.
        assertEquals("g 6 2 1 0 33.33", join(db.getBooksReport(),
                b -> b.bookName + " " + b.count + " " + b.reciteCount + " " + b.graspCount + " " + b.times + " " + b.rate));
        assertEquals(1, db.getGraspOrEasyErrorWords(1));
        assertEquals(2, db.getGraspOrEasyErrorWords(2));
        // The threshold counts words of every grade: errorTimes a 3, b 4 and x 5 in grade h meet
        // 3, while only b and x meet 4.
        assertEquals(3, db.getErrorWordsBook(3));
        assertEquals(2, db.getErrorWordsBook(4));
        // Words with errorTimes of at least 2 are ordered by errors, highest first (x 5, b 4, a 3)
        // and cut into pages of 2, so page 1 holds x,b and page 2 holds a.
        assertEquals("x,b", join(db.getErrorWordsBook(2, 1, 3), w -> w.yw));
        assertEquals("a", join(db.getErrorWordsBook(2, 2, 3), w -> w.yw));

        db.saveReciteLog("t1", "w", 3, 1, 1, 10, 0, 0, 0, 100);
        db.saveReciteLog("t2", "w", 5, 5, 0, 10, 0, 0, 0, 200);
        assertEquals(66.67f, db.getTaskReport("t1").accuracy, 0);
        Report sr = db.getStudyReport();
        // t2 was saved with 0 as its fifth argument where t1 has 1, and the study report holds
        // t1's figures alone.
        assertEquals("1 3 66.7", sr.reciteTimes + " " + sr.reciteCount + " " + sr.accuracy);
        db.deleteReciteLog(200);
        assertEquals("0 5", db.getTaskReport("t1").reciteCount + " " + db.getTaskReport("t2").reciteCount);
    }

    @Test
    public void questionsArePickedLeastPractisedFirst() throws Exception {
        db.initData2(app);
        assertEquals("1,2", join(db.getQuestions("五年级", "english", 1, 2), q -> q.id));
        db.updatePracticeTimes(1);
        db.updatePracticeErrorTimes(2, "A");
        // Question 3 has not been practised, so it now comes before 1, which was practised once.
        // Question 2, recorded with an error, drops out of the first two.
        assertEquals("3,1", join(db.getQuestions("五年级", "english", 1, 2), q -> q.id));
        GradeInfo g = db.getGradeInfo("五年级", "english", 1);
        // The recorded error also counts as practice: 2 practised, 1 error, and the unpractised
        // question 3 makes minTimes 0.
        assertEquals("3 2 1 0", g.total + " " + g.practiceCount + " " + g.errorCount + " " + g.minTimes);

        // Only ids 7 and 8 match grade g, subject en and book 1. Rows that differ in any one of
        // those three values are excluded.
        load("english_questions(id,grade,subject,bookid)", "7,'g','en',1", "8,'g','en',1", "9,'g','en',2",
                "10,'g','ma',1", "11,'h','en',1");
        assertEquals("7,8", join(db.getQuestions("g", "en", 1, 9), q -> q.id));
        assertEquals(2, db.getGradeInfo("g", "en", 1).total);
    }

    @Test
    public void bundledDataAndSchemaUpgrades() {
        db.initData(app);
        db.initData30(app);
        db.initData10001(app);
        db.initData00(app);
        db.initData01(app);
        db.initData02(app);
        db.initData1800(app);
        db.initData2(app);
        StringBuilder firsts = new StringBuilder();
        for (String g : new String[]{G, "体验词库", "小学1000词", "一年级", "二年级", "四年级", "初中1800词", "五年级"}) {
            List<Word> ws = db.getWords(g, 0, 9);
            firsts.append(ws.size()).append(ws.get(0).yw).append(' ');
        }
        // Each bundled grade gives 4 words under a limit of 9. The string records each count
        // followed by the first word.
        assertEquals("4apple 4book 4red 4cake 4boat 4chair 4think 4moon ", firsts.toString());

        db.saveLogToDb("m", 0, "d", "{}", 1, "A", "p");
        db.saveSessionToDb("d", "p", 1);
        db.onUpgrade(db.getWritableDatabase(), 3, 4);
        assertTrue(db.getLocalLog("d", 9, 1).isEmpty());
        db.saveLogToDb("m", 0, "d", "{}", 1, "A", "p");
        assertEquals(1, db.getLocalLog("d", 9, 1).size());
        assertEquals(1, db.getAllSession("d").size());

        // Rebuilds words, reciteLog and errorWordsLog in an older shape that lacks columns later
        // calls rely on. The three update methods must add those columns without losing the
        // existing row.
        SQLiteDatabase w = db.getWritableDatabase();
        w.execSQL("drop table words");
        w.execSQL("create table words(grade text,word text,meaning text,pronunciation text,sort int,unitNum int,reciteTimes int default 0,lastTime date)");
        w.execSQL("insert into words(grade,word,meaning) values('g','w','m')");
        w.execSQL("drop table reciteLog");
        w.execSQL("create table reciteLog(taskId text unique,word text,count int,state int,useTime int,lastTime date)");
        w.execSQL("drop table errorWordsLog");
        w.execSQL("create table errorWordsLog(taskId text,word text,meaning text)");
        db.updateWordsTable();
        db.updateReciteLogTable();
        db.updateErrorWordsLogTable();
        db.updateErrorTimes("g", "w", 1);
        db.updateLearnTimes("g", "w", 1);
        Score s = db.getScoreReport();
        assertEquals("0 1 1", s.reciteTimes + " " + s.errorTimes + " " + s.learnTimes);
        db.saveReciteLog("t", "w", 4, 1, 1, 5, 2, 1, 3, 9);
        TaskReport r = db.getTaskReport("t");
        assertEquals("1 2 3", r.errorCount + " " + r.reviewCount + " " + r.reviewTime);
        db.saveErrorWordsLog("t", "g", "w", "m", "p");
        // After the upgrade, the grade g saved with the error word is read back as id and the
        // pronunciation p as yb.
        assertEquals("w m gp 1", join(db.getErrorWords("t"), e -> e.yw + " " + e.zw + " " + e.id + e.yb + " " + e.errorTimes));
    }
}
