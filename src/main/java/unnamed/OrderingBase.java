/*
 * Gives each ordering subclass a kind number that is fixed when the ordering is constructed.
 */
package unnamed;

import com.google.common.collect.Ordering;

/**
 * The base of the orderings: a Guava Ordering whose role is chosen by kind (0: the ordering
 * compares through a wrapped comparator, see ComparatorOrdering).
 */
public abstract class OrderingBase extends Ordering<Object> {
    /**
     * Set once in the constructor and never changed.
     */
    public final int kind;

    protected OrderingBase(int kind) {
        this.kind = kind;
    }
}
