/*
 * Compares two items selector by selector and returns the first non-zero result.
 */
package unnamed;

import java.util.Comparator;

/**
 * Orders items by the keys its selectors give, the first selector first and each later one only
 * among ties; keys are Comparable and a null key comes before any other.
 */
public final class ChainedComparator implements Comparator<Object> {
    public final ResultCallback[] selectors;

    public ChainedComparator(ResultCallback[] selectors) {
        this.selectors = selectors;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Object a, Object b) {
        for (ResultCallback selector : selectors) {
            // Each selector runs on both items for every comparison, so a sort recomputes keys on
            // each call it makes.
            Comparable left = (Comparable) selector.invoke(a);
            Comparable right = (Comparable) selector.invoke(b);
            // Checks identity first, so two nulls or the same object tie. Keys (null, "b") give
            // -1, ("b", null) give 1, and ("a", "b") fall through to compareTo.
            int order = left == right ? 0 : left == null ? -1 : right == null ? 1 : left.compareTo(right);
            if (order != 0) {
                return order;
            }
        }
        // When all selectors tie or none are given, the items are equal, so a stable sort keeps
        // their order.
        return 0;
    }
}
