package phonetics;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a written word into syllables around its vowel groups.
 */
public class SyllableSplitter {

    /**
     * Each group of vowels (a e i o u, and y after a consonant) makes a syllable. Between two
     * groups a single consonant starts the next syllable; of several, the first stays behind.
     */
    public static List<String> split(String word) {
        List<String> syllables = new ArrayList<>();
        String lower = word.toLowerCase();
        int start = 0;
        int groupEnd = -1;
        for (int i = 0; i < lower.length(); i++) {
            if (!isVowel(lower, i)) {
                continue;
            }
            if (groupEnd >= 0 && groupEnd < i) {
                int cut = i - groupEnd > 1 ? groupEnd + 1 : groupEnd;
                syllables.add(word.substring(start, cut));
                start = cut;
            }
            groupEnd = i + 1;
        }
        syllables.add(word.substring(start));
        return syllables;
    }

    private static boolean isVowel(String word, int i) {
        char c = word.charAt(i);
        return "aeiou".indexOf(c) >= 0 || c == 'y' && i > 0 && !isVowel(word, i - 1);
    }
}
