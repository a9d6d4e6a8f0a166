/*
 * Picks the result by length: the shared empty list for none, ListFactory's one-item list for one,
 * and otherwise a fresh ArrayList copy of the array.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Array to list copies. */
public final class ArrayUtil {
    private ArrayUtil() {}

    public static List toList(Object[] items) {
        switch (items.length) {
            case 0:
                return EmptyListHolder.INSTANCE;
            case 1:
                return ListFactory.listOf(items[0]);
            default:
                return new ArrayList(Arrays.asList(items));
        }
    }
}
