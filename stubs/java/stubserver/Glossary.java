/*
 * Stub (not part of the app): word-by-word translation from the shared glossary
 * (stubs/data/glossary.tsv, format in its top lines) for the stub server's online translator
 * endpoint (get?q=&langpair=src|tgt, a MyMemory-like reply). translate(..) may be used by other
 * stand-ins that translate from the same glossary.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Glossary {

    private static Map<String, Map<String, String>> pairs;

    private Glossary() {
    }

    private static synchronized Map<String, String> pair(String src, String tgt) {
        if (pairs == null) {
            pairs = new HashMap<>();
            for (String[] r : StubData.table("/glossary.tsv")) {
                // The first line for a source wins.
                pairs.computeIfAbsent(r[0] + "|" + r[1], k -> new HashMap<>()).putIfAbsent(r[2], r[3]);
            }
        }
        return pairs.getOrDefault(code(src) + "|" + code(tgt), new HashMap<>());
    }

    /** "en-GB" and "EN" both stand for "en". */
    private static String code(String lang) {
        return lang.trim().split("-")[0].toLowerCase(Locale.ROOT);
    }

    private static String key(String phrase) {
        return phrase.toLowerCase(Locale.ROOT).replaceAll("^\\p{P}+|\\p{P}+$", "");
    }

    /**
     * Splits the text into the longest glossary phrases (up to three words) and single words:
     * {segment, translation}, the translation null where the glossary has none.
     */
    static List<String[]> segments(String src, String tgt, String text) {
        Map<String, String> dict = pair(src, tgt);
        List<String[]> out = new ArrayList<>();
        String trimmed = text.trim();
        String[] words = trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
        int i = 0;
        while (i < words.length) {
            int n = Math.min(3, words.length - i);
            String hit = null;
            for (; n > 0 && hit == null; n--) {
                hit = dict.get(key(String.join(" ", Arrays.copyOfRange(words, i, i + n))));
            }
            n = hit == null ? 1 : n + 1;
            out.add(new String[]{String.join(" ", Arrays.copyOfRange(words, i, i + n)), hit});
            i += n;
        }
        return out;
    }

    /** The word-by-word translation (unknown words kept), or null if no word is in the glossary. */
    public static String translate(String src, String tgt, String text) {
        List<String> parts = new ArrayList<>();
        boolean known = false;
        for (String[] s : segments(src, tgt, text)) {
            known |= s[1] != null;
            parts.add(s[1] != null ? s[1] : s[0]);
        }
        return known ? String.join(" ", parts) : null;
    }

    /**
     * The translator's reply: the whole text's translation as the first match, then one match per
     * glossary phrase of a longer text; no matches when nothing is known or the pair is malformed.
     */
    static String matchesJson(String q, String langpair) {
        String text = q == null ? "" : q;
        String[] langs = langpair == null ? new String[0] : langpair.split("\\|");
        List<String> matches = new ArrayList<>();
        String full = null;
        if (langs.length == 2) {
            full = translate(langs[0], langs[1], text);
            if (full != null) {
                matches.add(match(text, full, langs));
                List<String[]> segments = segments(langs[0], langs[1], text);
                for (int i = 0; segments.size() > 1 && i < segments.size(); i++) {
                    if (segments.get(i)[1] != null) {
                        matches.add(match(segments.get(i)[0], segments.get(i)[1], langs));
                    }
                }
            }
        }
        return "{\"responseData\":{\"translatedText\":" + StubData.quote(full != null ? full : text)
                + ",\"match\":" + (full != null ? 1 : 0) + "},\"responseStatus\":200,\"matches\":["
                + String.join(",", matches) + "]}";
    }

    private static String match(String segment, String translation, String[] langs) {
        return "{\"segment\":" + StubData.quote(segment) + ",\"translation\":" + StubData.quote(translation)
                + ",\"source\":" + StubData.quote(langs[0]) + ",\"target\":" + StubData.quote(langs[1]) + ",\"match\":1}";
    }
}
