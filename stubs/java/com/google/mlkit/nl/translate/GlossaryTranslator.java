package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the ML Kit translation stand-in: translates from the class-path glossary "glossary.tsv"
 * (lines "src TAB tgt TAB source TAB translation", '#' starts a comment line; an entry holds for
 * its direction only and the first line wins). The longest phrase of the glossary is matched
 * first, word by word otherwise; words it lacks stay as they are. A pair without entries whose
 * sides are both not English goes through English, as the on-device models do. A language has a
 * "model" when the glossary holds entries for it (English always has one); downloadModelIfNeeded
 * fails for the others.
 */
class GlossaryTranslator implements Translator
{
    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{M}\\p{N}']+");
    private static Map<String, Map<String, String>> entries;
    private static Map<String, Integer> longest;
    private static Set<String> languages;

    private final String source;
    private final String target;

    GlossaryTranslator(TranslatorOptions options)
    {
        source = options.getSourceLanguage();
        target = options.getTargetLanguage();
    }

    @Override
    public Task<Void> downloadModelIfNeeded()
    {
        try {
            load();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        for (String code : new String[]{source, target}) {
            if (!code.equals(TranslateLanguage.ENGLISH) && !languages.contains(code)) {
                return Tasks.forException(new IllegalStateException("No translation model for " + new Locale(code).getDisplayName()));
            }
        }
        return Tasks.forResult(null);
    }

    @Override
    public Task<String> translate(String input)
    {
        try {
            load();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        String pair = source + '>' + target;
        if (source.equals(target)) {
            return Tasks.forResult(input);
        }
        if (!entries.containsKey(pair) && !source.equals(TranslateLanguage.ENGLISH) && !target.equals(TranslateLanguage.ENGLISH)) {
            String english = translate(input, source + '>' + TranslateLanguage.ENGLISH);
            return Tasks.forResult(translate(english, TranslateLanguage.ENGLISH + '>' + target));
        }
        return Tasks.forResult(translate(input, pair));
    }

    @Override
    public void close()
    {
    }

    private static String translate(String input, String pair)
    {
        Map<String, String> map = entries.get(pair);
        if (map == null) {
            return input;
        }
        List<int[]> words = new ArrayList<>();
        Matcher m = WORD.matcher(input);
        while (m.find()) {
            words.add(new int[]{m.start(), m.end()});
        }
        StringBuilder out = new StringBuilder();
        int copied = 0;
        int i = 0;
        while (i < words.size()) {
            // Grows the phrase while only white space separates the words, then tries the
            // longest one first.
            int n = 1;
            while (n < longest.get(pair) && i + n < words.size()
                    && input.substring(words.get(i + n - 1)[1], words.get(i + n)[0]).trim().isEmpty()) {
                n++;
            }
            for (; n > 0; n--) {
                String phrase = input.substring(words.get(i)[0], words.get(i + n - 1)[1])
                        .toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
                String found = map.get(phrase);
                if (found != null) {
                    out.append(input, copied, words.get(i)[0]).append(found);
                    copied = words.get(i + n - 1)[1];
                    break;
                }
            }
            i += Math.max(n, 1);
        }
        return out.append(input.substring(copied)).toString();
    }

    private static synchronized void load() throws IOException
    {
        if (entries != null) {
            return;
        }
        Map<String, Map<String, String>> map = new HashMap<>();
        Map<String, Integer> lengths = new HashMap<>();
        Set<String> langs = new HashSet<>();
        InputStream in = GlossaryTranslator.class.getClassLoader().getResourceAsStream("glossary.tsv");
        if (in == null) {
            throw new IOException("glossary.tsv is not on the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split("\t");
                if (line.startsWith("#") || f.length < 4) {
                    continue;
                }
                String pair = f[0] + '>' + f[1];
                String phrase = f[2].trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
                langs.add(f[0]);
                langs.add(f[1]);
                map.computeIfAbsent(pair, k -> new HashMap<>()).putIfAbsent(phrase, f[3].trim());
                lengths.merge(pair, phrase.split(" ").length, Math::max);
            }
        }
        languages = langs;
        longest = lengths;
        entries = map;
    }
}
