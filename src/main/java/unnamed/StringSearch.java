/*
 * A static substring check; with ignoreCase both sides are lower-cased with Locale.ROOT, so the
 * device locale never changes the result.
 */
package unnamed;

import java.util.Locale;

/** Substring tests. */
public final class StringSearch {
    private StringSearch() {}

    public static boolean matches(String text, String part, boolean ignoreCase) {
        if (ignoreCase) return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
        return text.contains(part);
    }
}
