/*
 * Wraps arrays as fixed-size lists; listOf returns one shared empty list for an empty array.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/** Fixed-size lists over arrays. */
public final class ListUtils {
    private ListUtils() {}

    public static List asList(Object[] items) {
        return Arrays.asList(items);
    }

    public static List listOf(Object[] items) {
        return items.length == 0 ? EmptyListHolder.INSTANCE : Arrays.asList(items);
    }
}
