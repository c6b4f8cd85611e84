/*
 * Checks the phonetics helpers: splitting phonetic strings into symbols, splitting words into
 * syllables with two different splitters, and sorting words with WordComparator.
 */
package phonetics;

import static org.junit.Assert.assertEquals;

import com.green.guard.LearnWordsActivity;
import com.green.guard.WordComparator;
import com.green.guard.data.Word;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import speech.PhoneticUtil;

public class PhoneticRulesTest {

    @Test
    public void parserTakesTheLongestSymbolAndSkipsUnknownCharacters() {
        // "tʃ" and "eə" come out whole, showing that multi-character symbols win over their
        // single-character prefixes.
        assertEquals(List.of("tʃ", "eə"), PhoneticParser.parse("tʃeə"));
        assertEquals(List.of("w", "ɪ", "n", "d", "əʊ"), PhoneticParser.parse("ˈwɪndəʊ"));
        assertEquals(List.of("ɪ", "k", "s", "aɪ", "t", "ɪ", "ŋ"), PhoneticUtil.splitPhonemes("ɪk'saɪtɪŋ"));
    }

    @Test
    public void syllablesSplitAroundVowelGroups() {
        assertEquals("ti-ger", String.join("-", SyllableSplitter.split("tiger")));
        assertEquals("win-dow", String.join("-", SyllableSplitter.split("window")));
        assertEquals("hap-py", String.join("-", SyllableSplitter.split("happy")));
        assertEquals("yel-low", String.join("-", SyllableSplitter.split("yellow")));
        assertEquals("boy", String.join("-", SyllableSplitter.split("boy")));
        // This splitter joins parts with "+" and keeps the double p together (app+le), unlike
        // SyllableSplitter's output format.
        assertEquals("app+le", LearnWordsActivity.splitSyllables("apple"));
        assertEquals("win+dow", LearnWordsActivity.splitSyllables("window"));
        assertEquals("chair", LearnWordsActivity.splitSyllables("chair"));
    }

    @Test
    public void tempTaskWordsComeMostErrorsFirstAndBookWordsInBookOrder() {
        List<Word> words = new ArrayList<>();
        for (int seq : new int[] {2, 3, 1}) {
            Word w = new Word();
            w.seq = seq;
            words.add(w);
        }
        // Mode 0 orders by seq from highest to lowest, and mode 1 from lowest to highest.
        words.sort(new WordComparator(0));
        assertEquals(List.of(3, 2, 1), seqs(words));
        words.sort(new WordComparator(1));
        assertEquals(List.of(1, 2, 3), seqs(words));
    }

    private static List<Integer> seqs(List<Word> words) {
        List<Integer> seqs = new ArrayList<>();
        words.forEach(w -> seqs.add(w.seq));
        return seqs;
    }
}
