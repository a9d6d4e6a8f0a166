/*
 * Shows a map's keys as a set whose reads and removals go straight to that map, so the set holds
 * no copy.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/**
 * A multimap's key set over a plain map: the keys that have values; removing a key here removes
 * its values from the multimap.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class KeySetView extends AbstractSet {
    public final AbstractMapMultimap multimap;
    public final Map submap;

    public KeySetView(AbstractMapMultimap multimap, Map submap) {
        this.multimap = multimap;
        this.submap = submap;
    }

    @Override
    public Iterator iterator() {
        return submap.keySet().iterator();
    }

    @Override
    public int size() {
        return submap.size();
    }

    @Override
    public boolean contains(Object key) {
        return submap.containsKey(key);
    }

    @Override
    public boolean remove(Object key) {
        // Reports a change only when the key held a non-null value, so a key mapped to null is
        // removed yet reported as false.
        return submap.remove(key) != null;
    }
}
