/*
 * Multimap over a backing map whose per-key collections come from a supplier; its map and key-set
 * views are chosen to keep the backing map's ordering capabilities.
 */
package unnamed;

import com.google.common.base.Supplier;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.SortedMap;

public final class MapBasedMultimap extends AbstractMapMultimap {
    public transient Supplier supplier;

    @Override
    public final Map createAsMap() {
        Map map_ = map;
        // NavigableMap is tested before SortedMap because every NavigableMap is also a SortedMap
        // and would otherwise lose its navigation methods.
        if (map_ instanceof NavigableMap) {
            return new NavigableAsMapView(this, (NavigableMap) map_);
        }
        if (map_ instanceof SortedMap) {
            return new SortedAsMapView(this, (SortedMap) map_);
        }
        return new AsMapView(this, map_);
    }

    @Override
    public final Set createKeySet() {
        Map map_ = map;
        if (map_ instanceof NavigableMap) {
            return new NavigableKeySetView(this, (NavigableMap) map_);
        }
        if (map_ instanceof SortedMap) {
            return new SortedKeySetView(this, (SortedMap) map_);
        }
        return new KeySetView(this, map_);
    }

    @Override
    public final Collection createCollection() {
        // Each call asks the supplier for a fresh collection, which must be a List or the cast
        // fails.
        return (List) supplier.get();
    }

    public MapBasedMultimap(Map map) {
        super(map);
    }
}
