package textutil;

public class StringSlicer {

    /** s from start, less its last n characters. */
    public static String cutEnd(String s, int n, int start) {
        return s.substring(start, s.length() - n);
    }
}
