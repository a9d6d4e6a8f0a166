/*
 * Drives the live channel menu of Player4KActivity on a TV configuration through key events, list
 * clicks and dialogs, with LiveRig playing the UI on the other side. Each test opens a player on
 * one of the rig's two folders and acts on the menu's folder list, channel list or action row. It
 * then checks focus, activated rows, the rig's recorded calls or the result intent the player
 * finishes with. The folder list puts favourites at row 0 and all channels at row 1 ahead of the
 * rig's folders, so NEWS is folder row 2 and SPORT is row 3. The rig is closed after every test so
 * no player keeps streaming into the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotec.app.Player4KActivity;

import java.util.Map;

import org.junit.After;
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
    /**
     * A fresh rig for every test, built as a TV so key handling takes the leanback path; its
     * constructor already starts MainActivity.
     */
    private final LiveRig rig = new LiveRig(true);

    @After
    public void tearDown() {
        rig.close();
    }

    /**
     * Reads the channel name of a menu row; rows holds ChannelItem objects, so the cast is needed.
     */
    private static String name(ChannelMenu menu, int row) {
        return ((ChannelItem) menu.rows.get(row)).name;
    }

    /**
     * Checks that the player ended itself with a pick result naming the channel's index within its
     * own folder and that folder's id, and returns the intent so it can be handed on to
     * MainActivity.
     */
    private static Intent picked(Player4KActivity player, int index, String folder) {
        Intent result = shadowOf(player).getResultIntent();
        assertTrue(player.isFinishing());
        assertEquals("pick", result.getStringExtra("action"));
        assertEquals(index, result.getIntExtra("index", -1));
        assertEquals(folder, result.getStringExtra("catId"));
        return result;
    }

    /** Opens the search dialog of list, types query, checks the count and chooses the first result. */
    private static void search(ListView list, String query, int count) {
        ((ViewGroup) list.getParent()).getChildAt(0).performClick();
        // The dialog's content is a vertical layout whose child 1 is the query field and child 3
        // the result list; the search button is taken as the first child of the list's parent.
        LinearLayout dialog = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) dialog.getChildAt(1)).setText(query);
        ListView results = (ListView) dialog.getChildAt(3);
        assertEquals(count, results.getAdapter().getCount());
        // Clicking result 0 picks the first match; the idle lets the choice run before the dialog
        // is checked as dismissed.
        results.performItemClick(null, 0, 0);
        LiveRig.idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void keysOpenTheMenuOnThePlayingFolderAndRowOrForwardOnTheActions() {
        // Opened on NEWS playing row 1, so the menu should start on that folder and that row.
        Player4KActivity player = rig.open(LiveRig.NEWS, 1);
        ChannelMenu menu = player.liveOverlay;
        assertEquals("★ المفضلة", ((Channel) menu.folders.get(0)).second);
        assertEquals("جميع القنوات", ((Channel) menu.folders.get(1)).second);
        // ENTER while the menu is closed opens it on the playing folder with focus in the channel
        // list.
        LiveRig.key(player, KeyEvent.KEYCODE_ENTER);
        assertTrue(menu.isMenuOpen());
        assertEquals(LiveRig.NEWS, menu.currentCategory);
        assertTrue(menu.channelList.hasFocus());
        assertTrue(LiveRig.row(menu.channelList, 1).isActivated());
        assertFalse(LiveRig.row(menu.channelList, 0).isActivated());
        // Folder row 2 is NEWS because rows 0 and 1 are favourites and all channels.
        assertTrue(LiveRig.row(menu.folderList, 2).isActivated());
        player.onBackPressed();
        assertFalse(menu.isMenuOpen());
        // RIGHT while closed also opens the menu, but puts focus on the first action button
        // instead.
        LiveRig.key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(menu.isMenuOpen());
        assertTrue(menu.actionRow.getChildAt(0).isFocused());
    }

    @Test
    public void leftAndRightMoveBetweenTheListsAndTheActionRow() {
        Player4KActivity player = rig.open(LiveRig.NEWS, 0);
        ChannelMenu menu = player.liveOverlay;
        // LEFT while closed opens the menu with the channel list focused rather than moving
        // straight to the folders.
        LiveRig.key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(menu.channelList.hasFocus());
        LiveRig.key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(menu.actionRow.getChildAt(0).isFocused());
        LiveRig.key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(menu.channelList.hasFocus());
        // From the channel list a further LEFT goes to the folder list.
        LiveRig.key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(menu.folderList.hasFocus());
    }

    @Test
    public void aFolderLoadsThroughTheUiAChosenChannelPlaysAndTheNextPlayerReopensTheMenu() {
        Player4KActivity player = rig.open(LiveRig.NEWS, 0);
        ChannelMenu menu = player.liveOverlay;
        menu.openMenu(false);
        // Clicking a row of the playing folder switches channel inside this player: the index
        // becomes 2 and the activity stays alive.
        menu.channelList.performItemClick(null, 2, 2);
        LiveRig.idle();
        assertEquals(2, player.selection.index);
        assertFalse(player.isFinishing());
        // Folder row 3 is SPORT; its rows come from the rig's loadCategory answer, not from the
        // intent.
        menu.folderList.performItemClick(null, 3, 3);
        LiveRig.idle();
        assertEquals("loadCategory 20", rig.lastCall());
        assertEquals("رياضة 2", name(menu, 1));
        menu.channelList.performItemClick(null, 1, 1);
        // A row of another folder finishes the player; feeding its result to MainActivity under
        // request code 4242 completes the UI's pending openPlayer reply with a pick map.
        rig.main.onActivityResult(4242, Activity.RESULT_OK, picked(player, 1, LiveRig.SPORT));
        assertEquals("pick", ((Map<?, ?>) rig.openReply.value).get("action"));
        // The next player opened for that pick comes up with the menu already open on SPORT and
        // row 1 activated.
        ChannelMenu next = rig.open(LiveRig.SPORT, 1).liveOverlay;
        assertTrue(next.isMenuOpen());
        assertEquals(LiveRig.SPORT, next.currentCategory);
        assertTrue(LiveRig.row(next.channelList, 1).isActivated());
    }

    @Test
    public void aLateFolderAnswerLeavesTheFolderChosenSinceAlone() {
        ChannelMenu menu = rig.open(LiveRig.NEWS, 0).liveOverlay;
        menu.openMenu(false);
        // SPORT is clicked and NEWS straight after, before the looper runs, so SPORT's answer
        // arrives after NEWS was chosen and must not replace it.
        menu.folderList.performItemClick(null, 3, 3);
        menu.folderList.performItemClick(null, 2, 2);
        LiveRig.idle();
        // Three rows are NEWS's channels, not SPORT's two.
        assertEquals(LiveRig.NEWS, menu.currentCategory);
        assertEquals(3, menu.rows.size());
    }

    @Test
    @Config(qualifiers = "en-w960dp-h540dp-land-television")
    public void upAndDownSwitchWhileClosedAndTheInfoBarShowsTheChannelForFourSeconds() throws Exception {
        Player4KActivity player = rig.open(LiveRig.NEWS, 0);
        ChannelMenu menu = player.liveOverlay;
        LiveRig.idleFor(2500);
        // UP moves to the next row, 0 to 1.
        LiveRig.key(player, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, player.selection.index);
        // The title joins the 1-based number, padded to three digits, with the name: row 1 gives
        // 002.
        assertEquals("002 | الجَزِيرَة مباشر", menu.titleView.getText().toString());
        // The logo is loaded off the main thread, so the loop polls up to 1000 times 10 ms until
        // the image view has a drawable.
        for (int wait = 0; menu.logoView.getDrawable() == null && wait < 1000; wait++) {
            LiveRig.idle();
            Thread.sleep(10);
        }
        assertTrue(menu.logoView.getDrawable() != null);
        assertEquals(View.VISIBLE, menu.infoBar.getVisibility());
        // The bar must still show at 3900 ms and be gone 200 ms later, bracketing a four-second
        // timeout.
        LiveRig.idleFor(3900);
        assertEquals(View.VISIBLE, menu.infoBar.getVisibility());
        LiveRig.idleFor(200);
        assertEquals(View.GONE, menu.infoBar.getVisibility());
        // DOWN steps back and wraps: 1 to 0, then 0 to the last row, 2.
        LiveRig.key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        LiveRig.key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(2, player.selection.index);
    }

    @Test
    public void searchMatchesArabicWithoutMarksAndChoosesTheOriginalRow() {
        Player4KActivity player = rig.open(LiveRig.NEWS, 0);
        ChannelMenu menu = player.liveOverlay;
        menu.openMenu(false);
        // The query lacks the vowel marks written on row 1's name yet finds it as the only result.
        // Choosing it plays row 1, its position in the folder rather than in the results.
        search(menu.channelList, "الجزيرة", 1);
        assertEquals(1, player.selection.index);
        // The folder search matches SPORT's title and loads that folder through the rig.
        search(menu.folderList, "رياضة", 1);
        assertEquals(LiveRig.SPORT, menu.currentCategory);
        assertEquals("loadCategory 20", rig.lastCall());
    }

    @Test
    public void aLongPressAddsAFavouriteThroughTheUiAndTheFavouritesFolderListsIt() {
        ChannelMenu menu = rig.open(LiveRig.NEWS, 0).liveOverlay;
        menu.openMenu(false);
        // Invokes the long-press listener directly for row 2, NEWS's third channel.
        menu.channelList.getOnItemLongClickListener().onItemLongClick(menu.channelList, null, 2, 2);
        LiveRig.idle();
        // The menu first asks the rig about the row: folder 10, index 2 and a last argument of 0,
        // which the rig answers without toggling.
        assertEquals("channels [10, 2, 0]", rig.lastCall());
        LinearLayout dialog = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Child 1 of the dialog's layout is the add entry; clicking it sends the toggle that
        // stores key 10/2 in the rig.
        assertEquals("إضافة إلى المفضلة", ((TextView) dialog.getChildAt(1)).getText().toString());
        dialog.getChildAt(1).performClick();
        LiveRig.idle();
        assertEquals("تمت الإضافة إلى المفضلة", ShadowToast.getTextOfLatestToast());
        assertEquals("قناة 3", rig.favourites.get("10/2"));
        // Folder row 0 is favourites, loaded under the id __fav from the rig's favourites map, so
        // it now holds that one channel.
        menu.folderList.performItemClick(null, 0, 0);
        LiveRig.idleFor(100);
        assertEquals("loadCategory __fav", rig.lastCall());
        assertEquals(1, menu.rows.size());
        assertEquals("قناة 3", name(menu, 0));
    }

    @Test
    public void allChannelsListsEveryFolderAndPlaysARowInItsOwnFolder() {
        Player4KActivity player = rig.open(LiveRig.NEWS, 0);
        ChannelMenu menu = player.liveOverlay;
        menu.openMenu(false);
        // Folder row 1, all channels, joins every folder's rows: NEWS's 3 then SPORT's 2, so row 3
        // is SPORT's first channel.
        menu.folderList.performItemClick(null, 1, 1);
        LiveRig.idleFor(100);
        assertEquals(5, menu.rows.size());
        assertEquals("رياضة 1", name(menu, 3));
        // Row 0 is activated because it is the channel playing, NEWS row 0.
        assertTrue(LiveRig.row(menu.channelList, 0).isActivated());
        // Picking it finishes the player with index 0 and folder SPORT, the row's place in its own
        // folder, not 3.
        menu.channelList.performItemClick(null, 3, 3);
        picked(player, 0, LiveRig.SPORT);
    }
}
