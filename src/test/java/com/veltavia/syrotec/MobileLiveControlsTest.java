/*
 * Runs the live channel menu on an Arabic landscape phone of 780 by 360 dp, with LiveRig opening
 * Player4KActivity on a folder. Taps on the video toggle the menu. The panel's three columns must
 * match MobileLivePolicy.layout computed from the same root size, insets, density and action-row
 * width. A pick in another folder must switch the playing queue inside the same activity, with no
 * new activity started.
 */
package com.veltavia.syrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowInsets;

import com.syrotec.app.Player4KActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.ChannelMenu;
import unnamed.LiveRig;

/** The live menu on a touch phone: tap controls, the column layout and the in-place folder switch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ar-w780dp-h360dp-land")
public class MobileLiveControlsTest {
    /**
     * A new rig per test; tearDown closes it.
     */
    private final LiveRig rig = new LiveRig(false);

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void aTapOnTheVideoTogglesTheListsInThePolicysColumns() {
        Player4KActivity player = rig.open(LiveRig.NEWS, 0);
        ChannelMenu menu = player.liveOverlay;
        LiveRig.idleFor(300);
        menu.root.performClick();
        LiveRig.idleFor(50);
        assertTrue(menu.isMenuOpen());
        assertEquals(View.GONE, menu.actionRow.getVisibility());
        assertEquals(View.GONE, menu.infoBar.getVisibility());
        View root = player.rootLayout;
        WindowInsets insets = root.getRootWindowInsets();
        // Builds the expected layout from the same inputs the menu sees: root size, system window
        // insets, density and the measured action-row width.
        MobileLivePolicy.Layout layout = MobileLivePolicy.layout(root.getWidth(), root.getHeight(),
                insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom(),
                player.getResources().getDisplayMetrics().density, menu.actionRow.getMeasuredWidth());
        assertEquals(layout.width, menu.panel.getWidth());
        // Panel children 0, 1 and 2 are the folder column, the gap and the channel column.
        assertEquals(layout.folders, menu.panel.getChildAt(0).getWidth());
        assertEquals(layout.gap, menu.panel.getChildAt(1).getWidth());
        assertEquals(layout.channels, menu.panel.getChildAt(2).getWidth());
        LiveRig.idleFor(300);
        menu.root.performClick();
        assertFalse(menu.isMenuOpen());
        assertEquals(View.VISIBLE, menu.infoBar.getVisibility());
    }

    @Test
    public void aPickInAnotherFolderSwitchesTheQueueInPlace() {
        Player4KActivity player = rig.open(LiveRig.NEWS, 0);
        ChannelMenu menu = player.liveOverlay;
        menu.openMenu(false);
        // Position 3 in the folder list and position 1 in the channel list; the reply below shows
        // this is SPORT's channel 1.
        menu.folderList.performItemClick(null, 3, 3);
        LiveRig.idle();
        menu.channelList.performItemClick(null, 1, 1);
        LiveRig.idle();
        assertFalse(player.isFinishing());
        // The pick is sent back as a map with action "pick", the folder id and the channel index.
        Map<?, ?> result = (Map<?, ?>) rig.openReply.value;
        assertEquals("pick", result.get("action"));
        assertEquals(LiveRig.SPORT, result.get("catId"));
        assertEquals(1, result.get("index"));
        // Replays the request for SPORT channel 1; no activity for result is started and the
        // current player takes the new queue.
        rig.request(LiveRig.SPORT, 1);
        assertNull(shadowOf(rig.main).getNextStartedActivityForResult());
        assertFalse(player.isFinishing());
        assertEquals(rig.folders.get(LiveRig.SPORT), player.channelNames);
        assertEquals(LiveRig.SPORT, player.categoryId);
        assertEquals(1, player.selection.index);
        assertTrue(player.player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/20/1/live.ts"));
        assertEquals(LiveRig.SPORT, menu.playingCategory);
        assertTrue(menu.isMenuOpen());
        // The menu stays open, with the picked row marked as activated.
        assertTrue(LiveRig.row(menu.channelList, 1).isActivated());
    }
}
