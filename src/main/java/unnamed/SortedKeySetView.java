/*
 * Adds the SortedSet operations to the multimap's key set by turning each into the matching
 * SortedMap call on the backing map; headSet, for example, becomes headMap. Every range returns
 * another key-set view over a range of the same map, so changes made through it reach the backing
 * map.
 */
package unnamed;

import java.util.Comparator;
import java.util.SortedMap;
import java.util.SortedSet;

/** The key set of a multimap over a sorted map: sorted itself, its ranges are views too. */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SortedKeySetView extends KeySetView implements SortedSet {
    public SortedKeySetView(AbstractMapMultimap multimap, SortedMap submap) {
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
    public Object first() {
        // first and last throw NoSuchElementException on an empty map, as the SortedMap calls do.
        return sortedMap().firstKey();
    }

    @Override
    public Object last() {
        return sortedMap().lastKey();
    }

    @Override
    public SortedSet headSet(Object toElement) {
        return new SortedKeySetView(multimap, sortedMap().headMap(toElement));
    }

    @Override
    public SortedSet subSet(Object fromElement, Object toElement) {
        return new SortedKeySetView(multimap, sortedMap().subMap(fromElement, toElement));
    }

    @Override
    public SortedSet tailSet(Object fromElement) {
        return new SortedKeySetView(multimap, sortedMap().tailMap(fromElement));
    }
}
