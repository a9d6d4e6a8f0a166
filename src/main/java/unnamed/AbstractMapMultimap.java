/*
 * Every stored key has a collection that the subclass creates on the key's first put, and get
 * never returns null. size sums the collections on every call, costing one pass over the keys.
 * asMap and keySet cache the subclass's view in a field, so every call after the first returns the
 * same object.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A multimap kept as a map from each key to the collection of its values. Subclasses make the
 * value collections and the views; the views are made once, on first use, and follow the map.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AbstractMapMultimap {
    public final Map map;
    private Map asMap;
    private Set keySet;

    protected AbstractMapMultimap(Map map) {
        this.map = map;
    }

    public abstract Map createAsMap();

    public abstract Set createKeySet();

    public abstract Collection createCollection();

    /** Adds value under key, making the key's collection on its first value. */
    public boolean put(Object key, Object value) {
        Collection values = (Collection) map.get(key);
        if (values == null) {
            values = createCollection();
            map.put(key, values);
        }
        // Returns the collection's own add result, so a set-backed collection reports false for a
        // duplicate value.
        return values.add(value);
    }

    /** The values under key; empty when the key has none. */
    public Collection get(Object key) {
        Collection values = (Collection) map.get(key);
        // The empty list is not stored under the key and cannot be added to; new values must go
        // through put.
        return values == null ? Collections.emptyList() : values;
    }

    /** The number of key-value pairs. */
    public int size() {
        int size = 0;
        for (Object values : map.values()) {
            size += ((Collection) values).size();
        }
        return size;
    }

    /** Each key with the collection of its values. */
    public Map asMap() {
        Map result = asMap;
        if (result == null) {
            result = createAsMap();
            asMap = result;
        }
        return result;
    }

    /** The keys that have at least one value. */
    public Set keySet() {
        Set result = keySet;
        if (result == null) {
            result = createKeySet();
            keySet = result;
        }
        return result;
    }
}
