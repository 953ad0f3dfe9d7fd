/*
 * Converts a Bijoy-encoded string to Unicode in three passes. First, a greedy lookup replaces each
 * one- or two-character Bijoy code with its text and keeps unknown characters as they are. Second,
 * doubled hasantas are collapsed. Third, signs are reordered. The lookup writes private-use
 * markers for the reph and the three pre-base vowel signs, because their final position depends on
 * the cluster around them. movePreBaseKars and then moveReph replace those markers with real code
 * points in Unicode order. A null input returns null.
 */
package quadazo.live.misc;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts Bangla text kept in the Bijoy (SutonnyMJ) ASCII encoding, as in the map data's "b"
 * property, to Unicode. Bijoy writes the pre-base vowel signs (i-kar, e-kar, oi-kar) before their
 * consonant cluster and the reph after it; Unicode wants the opposite order.
 */
public class BijoyToUnicodeConverter {
    /**
     * Private-use code points do not occur in Bangla Unicode text, so the reordering passes can
     * find these placeholders without mistaking real letters for them.
     */
    private static final char REPH = '\uE000';
    private static final char I_KAR = '\uE001';
    private static final char E_KAR = '\uE002';
    private static final char OI_KAR = '\uE003';
    private static final char HASANTA = '\u09CD';

    /**
     * Flat pairs: each even index is a Bijoy code and the next index is its replacement. The
     * static block reads two entries at a time.
     */
    private static final String[] TABLE = {
            "Av", "আ", "•L", "ঙ্খ", "•N", "ঙ্ঘ", "•¶", "ঙ্ক্ষ", "i¨", "র\u200D্য",
            "A", "অ", "B", "ই", "C", "ঈ", "D", "উ", "E", "ঊ", "F", "ঋ", "G", "এ", "H", "ঐ", "I", "ও", "J", "ঔ",
            "K", "ক", "L", "খ", "M", "গ", "N", "ঘ", "O", "ঙ", "P", "চ", "Q", "ছ", "R", "জ", "S", "ঝ", "T", "ঞ",
            "U", "ট", "V", "ঠ", "W", "ড", "X", "ঢ", "Y", "ণ", "Z", "ত", "_", "থ", "`", "দ", "a", "ধ", "b", "ন",
            "c", "প", "d", "ফ", "e", "ব", "f", "ভ", "g", "ম", "h", "য", "i", "র", "j", "ল", "k", "শ", "l", "ষ",
            "m", "স", "n", "হ", "o", "ড়", "p", "ঢ়", "q", "য়", "r", "ৎ", "s", "ং", "t", "ঃ", "u", "ঁ",
            "v", "া", "w", "" + I_KAR, "x", "ী", "y", "ু", "z", "ু", "“", "ু", "~", "ূ", "ƒ", "ূ", "„", "ৃ", "…", "ৃ",
            "‡", "" + E_KAR, "†", "" + E_KAR, "ˆ", "" + OI_KAR, "‰", "" + OI_KAR, "Š", "ৗ", "©", "" + REPH,
            "¯", "স্", "®", "ষ্", "¤", "ম্", "š", "ন্", "›", "ন্", "˜", "দ্", "™", "দ্", "”", "চ্",
            "Í", "্ত", "—", "্ত", "‘", "্তু", "’", "্থ", "‹", "্ক", "Œ", "্ক্র", "¿", "্ত্র", "ú", "্প", "^", "্ব",
            "¢", "্ভ", "£", "্ভ্র", "§", "্ম", "\u00AD", "্ল", "¥", "্ম", "œ", "্ন", "Ÿ", "্ব", "¡", "্ব", "¦", "্ব",
            "ø", "্ল", "¬", "্ল", "¨", "্য", "ª", "্র", "Ö", "্র", "«", "্র", "è", "্ণ", "&", "্\u200C",
            "°", "ক্ক", "±", "ক্ট", "³", "ক্ত", "µ", "ক্র", "¶", "ক্ষ", "•", "ক্স", "¸", "গু", "»", "গ্ধ", "¼", "ঙ্ক",
            "½", "ঙ্গ", "¾", "জ্জ", "À", "জ্ঝ", "Á", "জ্ঞ", "Â", "ঞ্চ", "Ã", "ঞ্ছ", "Ä", "ঞ্জ", "Å", "ঞ্ঝ", "Æ", "ট্ট",
            "Ç", "ড্ড", "È", "ণ্ট", "É", "ণ্ঠ", "Ê", "ণ্ড", "Ë", "ত্ত", "Ì", "ত্থ", "Î", "ত্র", "Ï", "দ্দ", "×", "দ্ধ",
            "Ø", "দ্ব", "Ù", "দ্ম", "Ú", "ন্ঠ", "Û", "ন্ড", "Ü", "ন্ধ", "Ý", "ন্স", "Þ", "প্ট", "ß", "প্ত", "à", "প্প",
            "á", "প্স", "â", "ব্জ", "ã", "ব্দ", "ä", "ব্ধ", "å", "ভ্র", "ç", "ম্ফ", "é", "ল্ক", "ê", "ল্গ", "ë", "ল্ট",
            "ì", "ল্ড", "í", "ল্প", "î", "ল্ফ", "ï", "শু", "ð", "শ্চ", "ñ", "শ্ছ", "ò", "ষ্ণ", "ó", "ষ্ট", "ô", "ষ্ঠ",
            "õ", "ষ্ফ", "ö", "স্খ", "÷", "স্ট", "ù", "স্ফ", "û", "হু", "ü", "হৃ", "ý", "হ্ন", "þ", "হ্ম", "ÿ", "ক্ষ",
            "0", "০", "1", "১", "2", "২", "3", "৩", "4", "৪", "5", "৫", "6", "৬", "7", "৭", "8", "৮", "9", "৯",
            "|", "।", "Ô", "‘", "Õ", "’", "Ò", "“", "Ó", "”",
    };

    private static final Map<String, String> MAP = new HashMap<>();

    static {
        // If a key appears twice, the later pair overwrites the earlier one.
        for (int i = 0; i < TABLE.length; i += 2) MAP.put(TABLE[i], TABLE[i + 1]);
    }

    public static String convert(String bijoy) {
        if (bijoy == null) return null;

        StringBuilder mapped = new StringBuilder();
        for (int i = 0; i < bijoy.length(); ) {
            // A two-character code is tried first, so a pair with its own entry wins over its
            // characters taken one by one. The i + 1 check keeps the substring inside the string
            // at the last character.
            String two = i + 1 < bijoy.length() ? MAP.get(bijoy.substring(i, i + 2)) : null;
            if (two != null) {
                mapped.append(two);
                i += 2;
            } else {
                String one = MAP.get(bijoy.substring(i, i + 1));
                mapped.append(one != null ? one : bijoy.substring(i, i + 1));
                i++;
            }
        }
        // A piece ending in a hasanta followed by one starting with a hasanta would give two in a
        // row, so they are merged into one.
        String s = mapped.toString().replace("" + HASANTA + HASANTA, "" + HASANTA);
        // Vowel signs are placed before the reph is handled, so moveReph finds them after their
        // cluster and can step over them.
        return moveReph(movePreBaseKars(s));
    }

    /**
     * Moves each marker behind the consonant cluster that follows it, where a cluster is one
     * consonant plus any hasanta-consonant pairs. For example, E_KAR, U+0995, U+09BE gives U+0995,
     * U+09CB, and E_KAR followed by U+09D7 instead yields U+09CC. A marker not followed by a
     * consonant is turned into its sign where it stands.
     */
    private static String movePreBaseKars(String s) {
        StringBuilder out = new StringBuilder();
        int n = s.length();
        for (int i = 0; i < n; ) {
            char c = s.charAt(i);
            if (c != I_KAR && c != E_KAR && c != OI_KAR) {
                out.append(c);
                i++;
                continue;
            }
            char kar = c == I_KAR ? '\u09BF' : c == E_KAR ? '\u09C7' : '\u09C8';
            int j = i + 1;
            if (j < n && isConsonant(s.charAt(j))) {
                j++;
                while (j + 1 < n && s.charAt(j) == HASANTA && isConsonant(s.charAt(j + 1))) j += 2;
                out.append(s, i + 1, j);
                if (kar == '\u09C7' && j < n && s.charAt(j) == '\u09BE') {
                    kar = '\u09CB';
                    j++;
                } else if (kar == '\u09C7' && j < n && s.charAt(j) == '\u09D7') {
                    kar = '\u09CC';
                    j++;
                }
            }
            out.append(kar);
            i = j;
        }
        return out.toString();
    }

    /**
     * For each reph marker, removes it, steps back over vowel signs and then over the whole
     * consonant cluster, and inserts ra plus hasanta there. For example, U+0995, U+09BF, REPH
     * steps back to index 0 and becomes U+09B0, U+09CD, U+0995, U+09BF. With no consonant before
     * it, the insertion goes where the marker was. The search restarts from the start because each
     * insertion shifts indexes. The loop ends because every round removes one marker and adds
     * none.
     */
    private static String moveReph(String s) {
        StringBuilder out = new StringBuilder(s);
        for (int k = out.indexOf("" + REPH); k >= 0; k = out.indexOf("" + REPH)) {
            out.deleteCharAt(k);
            int j = k - 1;
            while (j >= 0 && isVowelSign(out.charAt(j))) j--;
            if (j >= 0 && isConsonant(out.charAt(j))) {
                while (j >= 2 && out.charAt(j - 1) == HASANTA && isConsonant(out.charAt(j - 2))) j -= 2;
                k = j;
            }
            out.insert(k, "র্");
        }
        return out.toString();
    }

    private static boolean isConsonant(char c) {
        return (c >= '\u0995' && c <= '\u09B9') || c == '\u09CE' || (c >= '\u09DC' && c <= '\u09DF');
    }

    private static boolean isVowelSign(char c) {
        // The range stops just below the hasanta U+09CD, so moveReph never steps over a hasanta as
        // if it were a vowel sign.
        return (c >= '\u09BE' && c <= '\u09CC') || c == '\u09D7';
    }
}
