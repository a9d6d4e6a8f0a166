/*
 * A list of 3 gives 3; an iterable that is not a collection gives 10.
 */
package unnamed;

import java.util.Collection;

/** The size of an iterable when it is a collection, else a default capacity of 10. */
public final class CollectionSizes {
    private CollectionSizes() {}

    public static int sizeOf(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}
