/*
 * Each iterator starts a new walk from seed. A value is computed only when hasNext is asked after
 * the previous value was read.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A lazy sequence that starts with what the seed function gives and steps with the next
 * function until one of them gives null. Kind 1 is the only kind: both functions are called on
 * demand.
 */
public final class GeneratedSequence implements Iterable<Object> {
    public final ResultCallback seed;
    public final ResultCallback next;
    public final int kind;

    public GeneratedSequence(ResultCallback seed, ResultCallback next, int kind) {
        this.seed = seed;
        this.next = next;
        this.kind = kind;
    }

    @Override
    public Iterator<Object> iterator() {
        return new Iterator<Object>() {
            // -2: nothing computed yet, -1: current value is unread, 0: ended, 1: current was read.
            private int state = -2;
            private Object current;

            private void advance() {
                // The first step calls seed with null, and later steps feed the previous value to
                // next. For example, a seed of 1 with a next of x+1 yields 1, 2, 3 and so on.
                current = state == -2 ? seed.invoke(null) : next.invoke(current);
                // A null result ends the sequence for good, because state 0 is never advanced
                // again.
                state = current == null ? 0 : -1;
            }

            @Override
            public boolean hasNext() {
                // Calling hasNext twice before next computes only once, since state -1 skips
                // advance.
                if (state == -2 || state == 1) {
                    advance();
                }
                return state == -1;
            }

            @Override
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                state = 1;
                return current;
            }
        };
    }
}
