/*
 * Filters a fixed list of titles by a query. A title matches when every whitespace-separated query
 * token appears as a substring of it after both are normalized the same way. Normalized forms are
 * computed once in the constructor, and filter returns matching indices in ascending order for use
 * with title.
 */
package com.veltavia.syrotec;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;

public final class TitleSearch {
    private final String[] titles;
    private final String[] normalized;

    public TitleSearch(String[] source) {
        titles = source.clone();
        normalized = new String[source.length];
        for (int i = 0; i < source.length; i++) {
            normalized[i] = normalize(source[i]);
        }
    }

    public String title(int index) { return titles[index]; }

    public int[] filter(String rawQuery) {
        String query = normalize(rawQuery);
        // An empty or whitespace-only query gives no tokens, so every title matches.
        String[] tokens = query.isEmpty() ? new String[0] : query.split("\\s+");
        ArrayList<Integer> matches = new ArrayList<>();
        for (int i = 0; i < normalized.length; i++) {
            boolean all = true;
            for (String token : tokens)
                if (!normalized[i].contains(token)) {
                    all = false;
                    break;
                }
            if (all) matches.add(i);
        }
        int[] result = new int[matches.size()];
        for (int i = 0; i < result.length; i++) result[i] = matches.get(i);
        return result;
    }

    /**
     * Decomposes to NFD, lowercases, strips combining marks and the Arabic tatweel, maps alef
     * maksura to yeh, and maps Arabic-Indic and extended Arabic-Indic digits to ASCII. For
     * example, "É" becomes "e" and U+0663 becomes "3"; null becomes "".
     */
    static String normalize(String value) {
        if (value == null) return "";
        String decomposed = Normalizer.normalize(value, Normalizer.Form.NFD)
            .toLowerCase(Locale.ROOT);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < decomposed.length(); i++) {
            char character = decomposed.charAt(i);
            int type = Character.getType(character);
            if (type == Character.NON_SPACING_MARK
                || type == Character.COMBINING_SPACING_MARK
                || character == '\u0640') continue;
            if (character == '\u0649') {
                character = '\u064A';
            } else if (character >= '\u0660' && character <= '\u0669') {
                character = (char) ('0' + character - '\u0660');
            } else if (character >= '\u06F0' && character <= '\u06F9') {
                character = (char) ('0' + character - '\u06F0');
            }
            result.append(character);
        }
        // Trimming keeps leading or trailing spaces from producing an empty first token when the
        // query is split.
        return result.toString().trim();
    }
}
