/*
 * Chooses by size: none returns the shared empty list, one element goes to ListFactory.listOf, and
 * more are copied into a new ArrayList in iteration order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Read-only list copies of collections. */
public final class CollectionUtil {
    private CollectionUtil() {}

    public static List toList(Collection items) {
        switch (items.size()) {
            case 0:
                return EmptyListHolder.INSTANCE;
            case 1:
                return ListFactory.listOf(items.iterator().next());
            default:
                return new ArrayList(items);
        }
    }
}
