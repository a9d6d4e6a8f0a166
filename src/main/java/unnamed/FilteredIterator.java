/*
 * hasNext pulls from the source until it finds an accepted item and parks it in pending. next
 * hands that item out and clears the flag, so the following hasNext searches further.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Walks a FilteredSequence's source lazily, handing out only the items its test accepts. */
public final class FilteredIterator implements Iterator<Object> {
    public final FilteredSequence sequence;
    private final Iterator<?> source;
    private boolean ready;
    private Object pending;

    public FilteredIterator(FilteredSequence sequence) {
        this.sequence = sequence;
        this.source = sequence.source.iterator();
    }

    @Override
    public boolean hasNext() {
        // Repeated hasNext calls skip nothing. Once ready is set, the loop does nothing until next
        // consumes the item.
        while (!ready && source.hasNext()) {
            Object item = source.next();
            if (sequence.accepts(item)) {
                pending = item;
                ready = true;
            }
        }
        return ready;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        ready = false;
        Object item = pending;
        // Clearing pending drops this iterator's reference to the item it handed out.
        pending = null;
        return item;
    }
}
