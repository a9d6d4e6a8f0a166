/*
 * Each iterator call returns a fresh FilteredIterator over the source, so the sequence can be
 * walked again whenever the source can.
 */
package unnamed;

import android.app.Activity;

import java.util.Iterator;

/** The items of a source sequence that pass a test chosen by kind: 1 keeps the Activities. */
public final class FilteredSequence implements Iterable<Object> {
    public final int kind;
    public final Iterable<?> source;

    public FilteredSequence(int kind, Iterable<?> source) {
        this.kind = kind;
        this.source = source;
    }

    /** Whether the item passes this sequence's test. */
    public boolean accepts(Object item) {
        if (kind == 1) {
            return item instanceof Activity;
        }
        // Any other kind fails on the first item tested, not at construction.
        throw new IllegalStateException("kind " + kind);
    }

    @Override
    public Iterator<Object> iterator() {
        return new FilteredIterator(this);
    }
}
