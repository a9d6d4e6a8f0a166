/*
 * Adapts a multimap's sorted key set to the full NavigableSet contract by answering each call with
 * the matching key-side method of the backing navigable map. Ranges and the reversed set are
 * wrapped again with the same multimap. Removals therefore act on the backing map.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.SortedSet;

/** The key set of a multimap over a navigable map: navigable itself, its ranges are views too. */
@SuppressWarnings({"rawtypes", "unchecked"})
public class NavigableKeySetView extends SortedKeySetView implements NavigableSet {
    public NavigableKeySetView(AbstractMapMultimap multimap, NavigableMap submap) {
        super(multimap, submap);
    }

    @Override
    public NavigableMap sortedMap() {
        // The constructor accepts only a NavigableMap, so this cast always succeeds.
        return (NavigableMap) submap;
    }

    private NavigableKeySetView wrap(NavigableMap range) {
        return new NavigableKeySetView(multimap, range);
    }

    private static Object keyOf(Map.Entry entry) {
        // An empty map polls a null entry, and this turns it into the null element that
        // NavigableSet expects.
        return entry == null ? null : entry.getKey();
    }

    @Override
    public Object lower(Object key) {
        // Neighbour lookups map one to one onto the backing map's key methods, so a missing
        // neighbour is null.
        return sortedMap().lowerKey(key);
    }

    @Override
    public Object floor(Object key) {
        return sortedMap().floorKey(key);
    }

    @Override
    public Object ceiling(Object key) {
        return sortedMap().ceilingKey(key);
    }

    @Override
    public Object higher(Object key) {
        return sortedMap().higherKey(key);
    }

    @Override
    public Object pollFirst() {
        // Polling a key removes its whole entry, together with every value stored under it.
        return keyOf(sortedMap().pollFirstEntry());
    }

    @Override
    public Object pollLast() {
        return keyOf(sortedMap().pollLastEntry());
    }

    @Override
    public NavigableSet descendingSet() {
        // The reversed set is a wrapped descending view of the backing map, not a copy.
        return wrap(sortedMap().descendingMap());
    }

    @Override
    public Iterator descendingIterator() {
        // Iterating the reversed view yields keys from highest to lowest.
        return descendingSet().iterator();
    }

    @Override
    public NavigableSet subSet(Object fromElement, boolean fromInclusive, Object toElement, boolean toInclusive) {
        // Each range is a live view of the backing map's keys, wrapped so that it supports the
        // same navigation.
        return wrap(sortedMap().subMap(fromElement, fromInclusive, toElement, toInclusive));
    }

    @Override
    public NavigableSet headSet(Object toElement, boolean inclusive) {
        return wrap(sortedMap().headMap(toElement, inclusive));
    }

    @Override
    public NavigableSet tailSet(Object fromElement, boolean inclusive) {
        return wrap(sortedMap().tailMap(fromElement, inclusive));
    }

    @Override
    public SortedSet headSet(Object toElement) {
        // The SortedSet forms use half-open bounds: headSet excludes toElement, tailSet includes
        // fromElement, and subSet includes the lower bound but excludes the upper one.
        return headSet(toElement, false);
    }

    @Override
    public SortedSet subSet(Object fromElement, Object toElement) {
        return subSet(fromElement, true, toElement, false);
    }

    @Override
    public SortedSet tailSet(Object fromElement) {
        return tailSet(fromElement, true);
    }
}
