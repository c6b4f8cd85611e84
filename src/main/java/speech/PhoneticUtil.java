/*
 * Passes an IPA string to PhoneticParser.parse and returns the list of strings it gives back.
 */
package speech;

import java.util.ArrayList;

import phonetics.PhoneticParser;

public class PhoneticUtil {

    public static ArrayList<String> splitPhonemes(String ipa) {
        return PhoneticParser.parse(ipa);
    }
}
