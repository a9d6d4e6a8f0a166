/*
 * Checks, without any UI, the rules for finding a live channel again after its folder's list
 * changed and for reopening the menu exactly once after a folder switch.
 */
package com.veltavia.syrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the live collections and the menu's reopening rest on. */
@RunWith(RobolectricTestRunner.class)
public class LiveMenuRulesTest {

    @Test
    public void aChannelIsFoundAgainByItsNameAndRepeatAfterItsFolderChanged() {
        List<LiveCollectionIndex.Entry> before = LiveCollectionIndex.entries("20",
                Arrays.asList("A", "B", "A"), Collections.singletonList("a.png"));
        // occurrence counts earlier entries with the same name, starting at 0. The second "A" is
        // 1, and "B" gets an empty logo because the logo list is shorter.
        assertEquals(1, before.get(2).occurrence);
        assertEquals("", before.get(1).logo);
        List<LiveCollectionIndex.Entry> after = LiveCollectionIndex.entries("20",
                Arrays.asList("A", "C", "A"), Collections.emptyList());
        // The second "A" is found again at index 2 by name and occurrence; "B" no longer exists,
        // so resolve returns null.
        assertEquals(2, LiveCollectionIndex.resolve(before.get(2), after).index);
        assertNull(LiveCollectionIndex.resolve(before.get(1), after));
    }

    @Test
    public void theMenuReopensOnceOnTheSwitchedFolder() {
        LiveMenuContinuity.request("10", "20", "pick");
        // A switch from folder 10 to 20 with "pick" can be taken once; the second take finds
        // nothing.
        assertTrue(LiveMenuContinuity.take("20"));
        assertFalse(LiveMenuContinuity.take("20"));
        LiveMenuContinuity.request("10", "10", "play");
        LiveMenuContinuity.request("10", "10", "back");
        // Requests that stay in the same folder leave nothing to take.
        assertFalse(LiveMenuContinuity.take("10"));
    }
}
