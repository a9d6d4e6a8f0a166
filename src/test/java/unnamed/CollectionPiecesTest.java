/*
 * Checks ComparatorOrdering and MapBasedMultimap against plain JDK collections. The ordering test
 * sorts by string length, forward and reversed, and ties equality to the identity of the
 * comparator. The multimap test builds the same four entries over three backing maps. It checks
 * that asMap and keySet return plain, sorted or navigable views to match the backing map, and that
 * removing through a view changes the multimap itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ordering and the multimap pieces: orderings compare through their comparator, views follow the map. */
@RunWith(RobolectricTestRunner.class)
public class CollectionPiecesTest {

    @Test
    public void orderingComparesThroughItsComparator() {
        Comparator<Object> byLength = Comparator.comparingInt(o -> o.toString().length());
        ComparatorOrdering ordering = new ComparatorOrdering(byLength);
        assertTrue(ordering.compare("abc", "z") > 0);
        assertEquals(Arrays.asList("z", "ab", "abc"), ordering.sortedCopy(Arrays.asList("abc", "z", "ab")));
        // Reversing flips the order, giving lengths 3, 2, 1.
        assertEquals(Arrays.asList("abc", "ab", "z"), ordering.reverse().sortedCopy(Arrays.asList("ab", "z", "abc")));
        // Equality is the very same comparator object, hashCode and toString are the comparator's.
        assertEquals(ordering, new ComparatorOrdering(byLength));
        // A second lambda with the same behaviour is a different object, so the two orderings are
        // not equal.
        assertNotEquals(ordering, new ComparatorOrdering(Comparator.comparingInt(o -> o.toString().length())));
        assertEquals(byLength.hashCode(), ordering.hashCode());
        assertEquals(byLength.toString(), ordering.toString());
    }

    private static MapBasedMultimap multimap(Map backing) {
        MapBasedMultimap multimap = new MapBasedMultimap(backing);
        // An ArrayList supplier keeps each key's values in put order with duplicates, so a holds
        // [1, 3] and the size counts all four values.
        multimap.supplier = ArrayList::new;
        multimap.put("b", 2);
        multimap.put("a", 1);
        multimap.put("a", 3);
        multimap.put("c", 4);
        return multimap;
    }

    @Test
    public void viewsFollowTheKindOfTheMap() {
        MapBasedMultimap plain = multimap(new HashMap());
        assertFalse(plain.asMap() instanceof SortedMap);
        assertFalse(plain.keySet() instanceof SortedSet);
        assertEquals(Arrays.asList(1, 3), plain.asMap().get("a"));

        // A synchronized sorted map is a SortedMap but not a NavigableMap, so the views stop at
        // the sorted kind.
        MapBasedMultimap sorted = multimap(Collections.synchronizedSortedMap(new TreeMap()));
        assertTrue(sorted.asMap() instanceof SortedAsMapView);
        assertFalse(sorted.asMap() instanceof NavigableMap);
        assertTrue(sorted.keySet() instanceof SortedKeySetView);
        assertFalse(sorted.keySet() instanceof NavigableSet);
        assertEquals("a", ((SortedSet) sorted.keySet()).first());
        assertEquals(Collections.singleton("a"), ((SortedMap) sorted.asMap()).headMap("b").keySet());

        // A TreeMap is navigable, so the views offer higherKey, descending sets and navigable
        // sub-maps.
        MapBasedMultimap navigable = multimap(new TreeMap());
        NavigableMap asMap = (NavigableMap) navigable.asMap();
        NavigableSet keys = (NavigableSet) navigable.keySet();
        assertEquals("b", asMap.higherKey("a"));
        assertEquals(Arrays.asList("c", "b", "a"), new ArrayList(keys.descendingSet()));
        assertTrue(asMap.headMap("b", true) instanceof NavigableAsMapView);
        assertEquals(Arrays.asList(4), asMap.lastEntry().getValue());

        // The views are live: removing a key through one takes its values out of the multimap.
        assertEquals(4, navigable.size());
        // Key a had two values, so the size drops from 4 to 2.
        assertTrue(keys.remove("a"));
        assertEquals(2, navigable.size());
        assertEquals("b", asMap.firstKey());
        assertTrue(navigable.get("a").isEmpty());
    }
}
