package phonetics;

import java.util.ArrayList;

/**
 * Splits an IPA string into the phonemes that the learn-words screen has sounds for.
 */
public class PhoneticParser {

    /**
     * The 48 phonemes; the learn-words screen plays raw yb_N for SYMBOLS[N]. The two-character
     * symbols come first, so that the longest one matches.
     */
    public static final String[] SYMBOLS = new String[] {
            "iː", "ɜː", "uː", "ɔː", "ɑː",
            "eɪ", "aɪ", "ɔɪ", "aʊ", "əʊ", "ɪə", "eə", "ʊə",
            "tʃ", "tr", "ts", "dʒ", "dr", "dz",
            "ɪ", "e", "æ", "ə", "ʌ", "ʊ", "ɒ",
            "p", "t", "k", "f", "s", "ʃ", "θ", "h",
            "b", "d", "g", "v", "z", "ʒ", "ð",
            "r", "m", "n", "ŋ", "l", "j", "w"
    };

    /** Left to right, longest symbol first; a character that starts no symbol is skipped. */
    public static ArrayList<String> parse(String ipa) {
        ArrayList<String> phonemes = new ArrayList<>();
        int i = 0;
        while (i < ipa.length()) {
            String match = null;
            for (String symbol : SYMBOLS) {
                if (ipa.startsWith(symbol, i)) {
                    match = symbol;
                    break;
                }
            }
            if (match == null) {
                i++;
            } else {
                phonemes.add(match);
                i += match.length();
            }
        }
        return phonemes;
    }
}
