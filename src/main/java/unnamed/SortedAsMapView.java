/*
 * Adds the SortedMap operations to the multimap's map view by delegating to the backing sorted map
 * held in submap. The range methods wrap the backing map's own range views in new views of the
 * same multimap, so they stay live. keySet returns a sorted key set over that same map.
 */
package unnamed;

import java.util.Comparator;
import java.util.SortedMap;
import java.util.SortedSet;

/** The map view of a multimap over a sorted map: sorted itself, its ranges are views too. */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SortedAsMapView extends AsMapView implements SortedMap {
    public SortedAsMapView(AbstractMapMultimap multimap, SortedMap submap) {
        super(multimap, submap);
    }

    public SortedMap sortedMap() {
        return (SortedMap) submap;
    }

    @Override
    public Comparator comparator() {
        return sortedMap().comparator();
    }

    @Override
    public Object firstKey() {
        // Like SortedMap.firstKey, this throws NoSuchElementException when the map is empty;
        // lastKey behaves the same way.
        return sortedMap().firstKey();
    }

    @Override
    public Object lastKey() {
        return sortedMap().lastKey();
    }

    @Override
    public SortedMap headMap(Object toKey) {
        return new SortedAsMapView(multimap, sortedMap().headMap(toKey));
    }

    @Override
    public SortedMap subMap(Object fromKey, Object toKey) {
        return new SortedAsMapView(multimap, sortedMap().subMap(fromKey, toKey));
    }

    @Override
    public SortedMap tailMap(Object fromKey) {
        return new SortedAsMapView(multimap, sortedMap().tailMap(fromKey));
    }

    @Override
    public SortedSet keySet() {
        return new SortedKeySetView(multimap, sortedMap());
    }
}
