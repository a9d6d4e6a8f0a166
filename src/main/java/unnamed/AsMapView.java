/*
 * Forwards every map operation to submap, so entries, size, lookups and removals are those of the
 * backing map. Only keySet builds something new: a KeySetView over the same multimap and submap on
 * every call.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * A multimap's map view over a plain map: each key with its live value collection; removing a
 * key here removes its values from the multimap.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class AsMapView extends AbstractMap {
    public final AbstractMapMultimap multimap;
    public final Map submap;

    public AsMapView(AbstractMapMultimap multimap, Map submap) {
        this.multimap = multimap;
        this.submap = submap;
    }

    @Override
    public Set entrySet() {
        return submap.entrySet();
    }

    @Override
    public Object get(Object key) {
        return submap.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return submap.containsKey(key);
    }

    @Override
    public Object remove(Object key) {
        // Removing a key from the backing map drops the key together with its whole value
        // collection.
        return submap.remove(key);
    }

    @Override
    public int size() {
        return submap.size();
    }

    @Override
    public Set keySet() {
        return new KeySetView(multimap, submap);
    }
}
