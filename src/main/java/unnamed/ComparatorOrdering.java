/*
 * Adapts a plain Comparator to the OrderingBase type by delegating compare, hashCode and toString
 * to the wrapped comparator.
 */
package unnamed;

import java.io.Serializable;
import java.util.Comparator;

public final class ComparatorOrdering extends OrderingBase implements Serializable {
    public final Comparator comparator;

    public ComparatorOrdering(Comparator comparator) {
        super(0);
        this.comparator = comparator;
    }

    @Override
    public final int compare(Object left, Object right) {
        return this.comparator.compare(left, right);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof ComparatorOrdering) {
            // Equality is identity of the wrapped comparator, so wrappers around distinct but
            // equivalent comparators are unequal; hashCode stays consistent because equal wrappers
            // share one comparator.
            return this.comparator == ((ComparatorOrdering) object).comparator;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.comparator.hashCode();
    }

    @Override
    public final String toString() {
        return this.comparator.toString();
    }
}
