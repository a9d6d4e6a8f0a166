/*
 * Adapts a multimap's sorted map view to the full NavigableMap contract. Every lookup, poll and
 * range call goes straight to the backing navigable map. Each range or reversed map is wrapped
 * again with the same multimap, so it stays navigable too. Key sets come back as
 * NavigableKeySetView over the same backing map, so changes made through any view reach the
 * multimap's storage.
 */
package unnamed;

import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.SortedMap;

/** The map view of a multimap over a navigable map: navigable itself, its ranges are views too. */
@SuppressWarnings({"rawtypes", "unchecked"})
public class NavigableAsMapView extends SortedAsMapView implements NavigableMap {
    // The constructor accepts only a NavigableMap, which is what makes the cast in sortedMap hold.
    public NavigableAsMapView(AbstractMapMultimap multimap, NavigableMap submap) {
        super(multimap, submap);
    }

    @Override
    public NavigableMap sortedMap() {
        return (NavigableMap) submap;
    }

    private NavigableAsMapView wrap(NavigableMap range) {
        // Reusing the same multimap keeps every range view tied to the same backing store instead
        // of a copy.
        return new NavigableAsMapView(multimap, range);
    }

    @Override
    public Map.Entry lowerEntry(Object key) {
        // The lookups return the backing map's own entries and keys, unwrapped; a missing
        // neighbour gives null, as the NavigableMap contract requires.
        return sortedMap().lowerEntry(key);
    }

    @Override
    public Object lowerKey(Object key) {
        return sortedMap().lowerKey(key);
    }

    @Override
    public Map.Entry floorEntry(Object key) {
        return sortedMap().floorEntry(key);
    }

    @Override
    public Object floorKey(Object key) {
        return sortedMap().floorKey(key);
    }

    @Override
    public Map.Entry ceilingEntry(Object key) {
        return sortedMap().ceilingEntry(key);
    }

    @Override
    public Object ceilingKey(Object key) {
        return sortedMap().ceilingKey(key);
    }

    @Override
    public Map.Entry higherEntry(Object key) {
        return sortedMap().higherEntry(key);
    }

    @Override
    public Object higherKey(Object key) {
        return sortedMap().higherKey(key);
    }

    @Override
    public Map.Entry firstEntry() {
        return sortedMap().firstEntry();
    }

    @Override
    public Map.Entry lastEntry() {
        return sortedMap().lastEntry();
    }

    @Override
    public Map.Entry pollFirstEntry() {
        // Polling removes the entry from the backing map itself, so the multimap changes too; an
        // empty map gives null.
        return sortedMap().pollFirstEntry();
    }

    @Override
    public Map.Entry pollLastEntry() {
        return sortedMap().pollLastEntry();
    }

    @Override
    public NavigableMap descendingMap() {
        // Wrapping the reversed map keeps it navigable, and its own ranges and key sets work in
        // the reversed order.
        return wrap(sortedMap().descendingMap());
    }

    @Override
    public NavigableSet keySet() {
        // Delegating here means keySet also yields a navigable view, created fresh on each call.
        return navigableKeySet();
    }

    @Override
    public NavigableSet navigableKeySet() {
        return new NavigableKeySetView(multimap, sortedMap());
    }

    @Override
    public NavigableSet descendingKeySet() {
        // Going through descendingMap makes the set iterate and navigate in reverse key order.
        return descendingMap().navigableKeySet();
    }

    @Override
    public NavigableMap subMap(Object fromKey, boolean fromInclusive, Object toKey, boolean toInclusive) {
        // Each range is a live view of the backing map, wrapped so that it supports the same
        // navigation.
        return wrap(sortedMap().subMap(fromKey, fromInclusive, toKey, toInclusive));
    }

    @Override
    public NavigableMap headMap(Object toKey, boolean inclusive) {
        return wrap(sortedMap().headMap(toKey, inclusive));
    }

    @Override
    public NavigableMap tailMap(Object fromKey, boolean inclusive) {
        return wrap(sortedMap().tailMap(fromKey, inclusive));
    }

    @Override
    public SortedMap headMap(Object toKey) {
        // The SortedMap forms use half-open bounds: head excludes toKey, tail includes fromKey,
        // and sub includes fromKey but excludes toKey. For example, with keys 1, 2 and 3,
        // headMap(2) gives {1}, tailMap(2) gives {2, 3} and subMap(1, 3) gives {1, 2}.
        return headMap(toKey, false);
    }

    @Override
    public SortedMap subMap(Object fromKey, Object toKey) {
        return subMap(fromKey, true, toKey, false);
    }

    @Override
    public SortedMap tailMap(Object fromKey) {
        return tailMap(fromKey, true);
    }
}
