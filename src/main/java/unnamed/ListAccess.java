/*
 * Static list helpers: index reads that return null instead of throwing, joining items into one
 * string, and copying any iterable into a new list or an order-keeping set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Null-safe list reads, joining, and list/set copies. */
public final class ListAccess {
    private ListAccess() {}

    /** The element at index, or null when the index is outside the list. */
    public static Object getOrNull(int index, List list) {
        // A negative or too-large index gives null, as does a stored null element, so a null
        // result alone can't tell them apart.
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static Object firstOrNull(List list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Joins the items' strings with the separator. Bit 1 of defaults drops the prefix and bit 2
     * the postfix (both then empty); the transform, when given, maps each item first.
     */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, UnaryFunction transform, int defaults) {
        // Bit value 2 of defaults, or a null prefix, gives an empty prefix; bit value 4, or a null
        // postfix, does the same for the postfix. Items a and b with separator ", ", prefix "[",
        // postfix "]" and defaults 0 give "[a, b]".
        if ((defaults & 2) != 0 || prefix == null) prefix = "";
        if ((defaults & 4) != 0 || postfix == null) postfix = "";
        StringBuilder out = new StringBuilder(prefix);
        Iterator it = items.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            out.append(transform == null ? String.valueOf(item) : String.valueOf(transform.apply(item)));
            // The separator goes only between items, so an empty iterable gives just prefix and
            // postfix.
            if (it.hasNext()) out.append(separator);
        }
        return out.append(postfix).toString();
    }

    public static List toList(Iterable items) {
        List result = new ArrayList();
        for (Object item : items) result.add(item);
        return result;
    }

    public static Set toSet(Iterable items) {
        // A LinkedHashSet keeps first-seen order and drops later duplicates.
        Set result = new LinkedHashSet();
        for (Object item : items) result.add(item);
        return result;
    }
}
