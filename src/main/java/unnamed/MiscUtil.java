/*
 * Static helpers for a 1-based numbering of values, where 0 is never a valid value, and for
 * appending two strings to a builder.
 */
package unnamed;

/** The numbered values of a kind with count entries (1 to count), their ordinals, and joining. */
public final class MiscUtil {
    private MiscUtil() {}

    public static int[] values(int count) {
        int[] values = new int[count];
        // For example, values(3) gives {1, 2, 3}.
        for (int i = 0; i < count; i++) values[i] = i + 1;
        return values;
    }

    public static int ordinal(int value) {
        // Zero throws a NullPointerException by throwing null; otherwise, for example, value 3
        // gives ordinal 2.
        if (value == 0) throw null;
        return value - 1;
    }

    public static String concat(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
