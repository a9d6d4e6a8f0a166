package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotec.app.Player4KActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The live menu over the player on a TV, driven by keys, with the UI's folders and favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ar-w960dp-h540dp-land-television")
public class ChannelMenuTest {
    private final LiveRig rig = new LiveRig();

    private static String name(ChannelMenu menu, int row) {
        return ((ChannelItem) menu.rows.get(row)).name;
    }

    @Test
    public void keysOpenTheMenuOnThePlayingFolderAndRowOrForwardOnTheActions() {
        Player4KActivity player = rig.open(LiveRig.NEWS, 1);
        ChannelMenu menu = player.liveOverlay;
        assertEquals("★ المفضلة", ((Channel) menu.folders.get(0)).second);
        assertEquals("جميع القنوات", ((Channel) menu.folders.get(1)).second);
        LiveRig.key(player, KeyEvent.KEYCODE_ENTER);
        assertTrue(menu.isMenuOpen());
        assertEquals(LiveRig.NEWS, menu.currentCategory);
        assertTrue(menu.channelList.hasFocus());
        assertTrue(LiveRig.row(menu.channelList, 1).isActivated());
        assertFalse(LiveRig.row(menu.channelList, 0).isActivated());
        assertTrue(LiveRig.row(menu.folderList, 2).isActivated());
        player.onBackPressed();
        assertFalse(menu.isMenuOpen());
        LiveRig.key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(menu.isMenuOpen());
        assertTrue(menu.actionRow.getChildAt(0).isFocused());
    }

    @Test
    public void leftAndRightMoveBetweenTheListsAndTheActionRow() {
        Player4KActivity player = rig.open(LiveRig.NEWS, 0);
        ChannelMenu menu = player.liveOverlay;
        LiveRig.key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(menu.channelList.hasFocus());
        LiveRig.key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(menu.actionRow.getChildAt(0).isFocused());
        LiveRig.key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(menu.channelList.hasFocus());
        LiveRig.key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(menu.folderList.hasFocus());
    }

    @Test
    public void aFolderLoadsThroughTheUiAndAChosenChannelPlays() {
        Player4KActivity player = rig.open(LiveRig.NEWS, 0);
        ChannelMenu menu = player.liveOverlay;
        menu.openMenu(false);
        menu.channelList.performItemClick(null, 2, 2);
        LiveRig.idle();
        assertEquals(2, player.selection.index);
        assertFalse(player.isFinishing());
        menu.folderList.performItemClick(null, 3, 3);
        LiveRig.idle();
        assertEquals("loadCategory 20", rig.lastCall());
        assertEquals("رياضة 2", name(menu, 1));
        menu.channelList.performItemClick(null, 1, 1);
        Intent result = shadowOf(player).getResultIntent();
        assertTrue(player.isFinishing());
        assertEquals("pick", result.getStringExtra("action"));
        assertEquals(1, result.getIntExtra("index", -1));
        assertEquals(LiveRig.SPORT, result.getStringExtra("catId"));
    }

    @Test
    @Config(qualifiers = "en-w960dp-h540dp-land-television")
    public void upAndDownSwitchWhileClosedAndTheInfoBarHidesAfterFourSeconds() {
        Player4KActivity player = rig.open(LiveRig.NEWS, 0);
        ChannelMenu menu = player.liveOverlay;
        LiveRig.idleFor(2500);
        LiveRig.key(player, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, player.selection.index);
        assertEquals("002 | الجَزِيرَة مباشر", menu.titleView.getText().toString());
        assertEquals(View.VISIBLE, menu.infoBar.getVisibility());
        LiveRig.idleFor(3900);
        assertEquals(View.VISIBLE, menu.infoBar.getVisibility());
        LiveRig.idleFor(200);
        assertEquals(View.GONE, menu.infoBar.getVisibility());
        LiveRig.key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        LiveRig.key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(2, player.selection.index);
    }

    @Test
    public void searchMatchesArabicWithoutMarksAndSelectsTheOriginalRow() {
        Player4KActivity player = rig.open(LiveRig.NEWS, 0);
        ChannelMenu menu = player.liveOverlay;
        menu.openMenu(false);
        ((ViewGroup) menu.channelList.getParent()).getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout content = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) content.getChildAt(1)).setText("الجزيرة");
        ListView results = (ListView) content.getChildAt(3);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        LiveRig.idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, player.selection.index);
    }

    @Test
    public void aLongPressAddsAFavouriteThroughTheUiAndTheFavouritesFolderListsIt() {
        Player4KActivity player = rig.open(LiveRig.NEWS, 0);
        ChannelMenu menu = player.liveOverlay;
        menu.openMenu(false);
        menu.channelList.getOnItemLongClickListener().onItemLongClick(menu.channelList, null, 2, 2);
        LiveRig.idle();
        LinearLayout dialog = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("إضافة إلى المفضلة", ((TextView) dialog.getChildAt(1)).getText().toString());
        dialog.getChildAt(1).performClick();
        LiveRig.idle();
        assertEquals("تمت الإضافة إلى المفضلة", ShadowToast.getTextOfLatestToast());
        assertEquals("قناة 3", rig.favourites.get("10/2"));
        menu.folderList.performItemClick(null, 0, 0);
        LiveRig.idleFor(100);
        assertEquals(1, menu.rows.size());
        assertEquals("قناة 3", name(menu, 0));
    }
}
