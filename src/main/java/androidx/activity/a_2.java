package androidx.activity;

import java.io.PrintStream;

/**
 * Log line helpers of the app's receivers and jobs.
 */
public class a_2 {

    public static void w(Exception e, StringBuilder sb, PrintStream out) {
        sb.append(e.getMessage());
        out.println(sb);
    }

    public static void x(String prefix, String s, PrintStream out) {
        out.println(prefix + s);
    }
}
