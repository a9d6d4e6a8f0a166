/*
 * Keeps or rejects its argument by mode: mode 0 treats it as a map entry and keeps it when the key
 * is non-null, and any other mode keeps a non-null string. An argument of the wrong type makes the
 * cast throw ClassCastException.
 */
package androidx.media3.datasource;

import com.google.common.base.Predicate;

import java.util.Map;

public final class NonNullHeaderFilter implements Predicate {
    /**
     * Fixed at construction; it picks the branch that apply takes.
     */
    public final int mode;

    public NonNullHeaderFilter(int mode) {
        this.mode = mode;
    }

    @Override // com.google.common.base.Predicate
    public final boolean apply(Object input) {
        // Only 0 tests a Map.Entry; any other value of mode casts the argument to String. Both keep
        // what has a non-null header name.
        switch (this.mode) {
            case 0:
                return ((Map.Entry) input).getKey() != null;
            default:
                return (String) input != null;
        }
    }
}
