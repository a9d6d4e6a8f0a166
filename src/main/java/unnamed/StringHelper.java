/*
 * A static helper whose one method appends a number's decimal text to a prefix.
 */
package unnamed;

/** String building for channel names. */
public final class StringHelper {
    private StringHelper() {}

    /** The prefix followed by the number, as "syrotec/exo_" and 3 give "syrotec/exo_3". */
    public static String join(int value, String prefix) {
        return prefix + value;
    }
}
