/*
 * surround(5, "[", "]") gives "[5]", and ordinalOf(3) gives 2.
 */
package unnamed;

/** Message building and ordinals of the numbered kinds (1 is the first). */
public final class CommonUtil {
    private CommonUtil() {}

    public static String surround(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static int ordinalOf(int kind) {
        // Kind 0 has no ordinal; throw null raises a NullPointerException.
        if (kind == 0) throw null;
        return kind - 1;
    }
}
