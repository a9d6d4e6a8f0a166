/*
 * Opens Player4KActivity the way MainActivity does, with a PlayerRequest placed in
 * PlayerRequestStore and streams from a local server. The tests check channel playback and
 * switching, the channel list panel, the back and error results, and the commentary audio panel
 * with its delay offsets. Real loading runs on background threads while the main looper's clock is
 * advanced by hand.
 */
package com.syrotec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.media3.common.Player;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import launch.DeviceCodecs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StreamServer;
import unnamed.Channel;
import unnamed.PlayerRequest;
import unnamed.PlayerRequestStore;
import unnamed.ReconnectPolicy;

/** The live player (job 6) and its commentary audio panel (job 7), opened as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class Player4KActivityTest {
    /**
     * The background colour the list test expects for a row that is neither the current channel
     * nor flagged.
     */
    private static final int PLAIN_ROW = 0x33FFFFFF;
    private String base;
    private ActivityController<Player4KActivity> controller;

    @Before
    public void setUp() {
        DeviceCodecs.register();
        // Each test starts the stream server and keeps its base URL; request builds the channel
        // URLs under it.
        base = StreamServer.start();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private PlayerRequest request(int selected, String... names) {
        PlayerRequest r = new PlayerRequest();
        for (int i = 0; i < names.length; i++) {
            // Channel i gets the path "/ch<i>/live.ts", so with three names the URLs end in /ch0,
            // /ch1 and /ch2.
            r.channelUrls.add(base + "/ch" + i + "/live.ts");
            r.channelNames.add(names[i]);
        }
        r.selectedIndex = selected;
        return r;
    }

    private Player4KActivity open(PlayerRequest r) {
        // nanoTime makes each key distinct, so the activity finds this test's request under its
        // own key.
        String key = "req-" + System.nanoTime();
        synchronized (PlayerRequestStore.INSTANCE) {
            PlayerRequestStore.pending = new Channel(key, r);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Player4KActivity.class)
                .putExtra("syrotec.player.request", key).putExtra("index", r.selectedIndex);
        controller = Robolectric.buildActivity(Player4KActivity.class, intent).setup();
        return controller.get();
    }

    /** Idles the main looper in 20 ms steps of its clock (real threads load meanwhile) until done. */
    private static void until(BooleanSupplier done, long maxMs) throws InterruptedException {
        // maxMs counts looper clock time, not wall time: 240000 allows 12000 steps of 20 ms, so
        // retry waits of several seconds pass quickly.
        for (long t = 0; !done.getAsBoolean(); t += 20) {
            assertTrue("timed out", t < maxMs);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The short real sleep gives the loading threads time to post their results to the
            // looper.
            Thread.sleep(4);
        }
    }

    private static void key(Player4KActivity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String uri(Player p) {
        return p.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static Button button(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static void click(View root, String text) {
        Button b = button(root, text);
        // Fails, naming the button text, when the button is missing or performClick reports that
        // no click listener ran.
        assertTrue("no button " + text, b != null && b.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) out.add(((TextView) group.getChildAt(i)).getText().toString());
        return out;
    }

    private static int rowColor(View row) {
        return ((GradientDrawable) row.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    private Intent result(Player4KActivity a) {
        assertTrue(a.isFinishing());
        return shadowOf(a).getResultIntent();
    }

    @Test
    public void playsTheSelectedChannelAndShowsItsTitle() throws Exception {
        // Hits are counted before opening, so the check below shows that this player fetched the
        // stream itself.
        int fetched = StreamServer.hits("/ch1/live.ts");
        Player4KActivity a = open(request(1, "Alpha HD", "Beta", "Gamma 4K"));
        // Allows up to 30 s of looper time for the stream to load and start.
        until(() -> a.player.isPlaying(), 30000);
        assertEquals(base + "/ch1/live.ts", uri(a.player));
        assertTrue(StreamServer.hits("/ch1/live.ts") > fetched);
        assertEquals("Beta", a.title.getText().toString());
        assertEquals(View.VISIBLE, a.title.getVisibility());
    }

    @Test
    public void upAndDownWrapAroundAndPickTsFlags() throws Exception {
        Player4KActivity a = open(request(0, "Alpha HD", "Beta", "Gamma 4K"));
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        // Down from index 0 wraps to the last channel, 2; channel up from 2 wraps to 0, and up
        // again gives 1.
        assertEquals(2, a.selection.index);
        assertEquals(base + "/ch2/live.ts", uri(a.player));
        assertEquals("Gamma 4K", a.title.getText().toString());
        key(a, KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals(0, a.selection.index);
        assertEquals(base + "/ch0/live.ts", uri(a.player));
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, a.selection.index);
        // Each switch raises the version, so three switches here give 3.
        assertEquals(3L, a.selection.version);
        // Names marked HD/4K keep flag 1; others, and channels that failed once, add 8.
        assertEquals(1, a.getTsExtractorFlags(0));
        // "Beta" has neither mark, so it gets 1 plus 8, that is 9; index 7 has no channel name and
        // also gets 9.
        assertEquals(9, a.getTsExtractorFlags(1));
        assertEquals(1, a.getTsExtractorFlags(2));
        assertEquals(9, a.getTsExtractorFlags(7));
        a.failedIndices.add(2);
        // Once index 2 is in failedIndices it gets 9, although its name is marked 4K.
        assertEquals(9, a.getTsExtractorFlags(2));
    }

    @Test
    public void leftListsNumberedRowsAndAPlayRowEndsWithPlay() throws Exception {
        PlayerRequest r = request(1, "Alpha HD", "Beta", "Gamma 4K");
        r.channelDisabled = new boolean[] {true, true, false};
        Player4KActivity a = open(r);
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.VISIBLE, a.listPanel.getVisibility());
        // Rows are numbered from 1 with three digits, followed by two spaces and the name.
        assertEquals(Arrays.asList("001  Alpha HD", "002  Beta", "003  Gamma 4K"), texts(a.listBox));
        // Row 1 is both the current channel and flagged, so its colour differs from the plain one;
        // row 2 is neither and keeps the plain colour.
        assertNotEquals(PLAIN_ROW, rowColor(a.listBox.getChildAt(1)));
        assertEquals(PLAIN_ROW, rowColor(a.listBox.getChildAt(2)));
        // Row 0 is flagged: it switches in place; row 2 is not: the player ends with "play".
        a.listBox.getChildAt(0).performClick();
        assertEquals(View.GONE, a.listPanel.getVisibility());
        assertEquals(0, a.selection.index);
        assertEquals(base + "/ch0/live.ts", uri(a.player));
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        // Row 2 is unflagged, so the activity finishes with action "play" and index 2 for the
        // caller to act on.
        a.listBox.getChildAt(2).performClick();
        Intent out = result(a);
        assertEquals("play", out.getStringExtra("action"));
        assertEquals(2, out.getIntExtra("index", -1));
    }

    @Test
    public void backClosesThePanelThenEndsWithBackAndTheIndex() throws Exception {
        Player4KActivity a = open(request(2, "Alpha HD", "Beta", "Gamma 4K"));
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        // The first back only closes the open list panel, and the activity keeps running.
        a.onBackPressed();
        assertEquals(View.GONE, a.listPanel.getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        Intent out = result(a);
        assertEquals("back", out.getStringExtra("action"));
        assertEquals(2, out.getIntExtra("index", -1));
        assertNull(out.getStringExtra("error"));
    }

    @Test
    public void aFailingStreamIsRetriedByThePolicyThenEndsWithError() throws Exception {
        PlayerRequest r = request(0, "Lost");
        // The only channel is replaced by a path the server has no stream for, so every attempt
        // fails.
        r.channelUrls.set(0, base + "/gone/missing.ts");
        Player4KActivity a = open(r);
        // Up to 240 s of looper time lets all the policy's retries and their waits run.
        until(a::isFinishing, 240000);
        Intent out = result(a);
        assertEquals("error", out.getStringExtra("action"));
        assertEquals("LIVE_CONNECTION_LOST", out.getStringExtra("error"));
        // attempts reaches exactly the policy's maxAttempts before the activity gives up with
        // LIVE_CONNECTION_LOST.
        assertEquals(ReconnectPolicy.DEFAULT.maxAttempts, a.reconnector.attempts);
        assertTrue(a.failedIndices.contains(0));
        // The server sees more requests than maxAttempts, which shows that the first try and each
        // retry really fetched.
        assertTrue(StreamServer.hits("/gone/missing.ts") > ReconnectPolicy.DEFAULT.maxAttempts);
    }

    @Test
    public void commentaryPanelPlaysARowWithSavedDelaysAndOriginalAudioRestores() throws Exception {
        PlayerRequest r = request(0, "Alpha HD", "Beta", "Gamma 4K");
        r.dubLabels.addAll(Arrays.asList("beIN 1", "Alwan 1", "beIN 2"));
        // Rows are grouped into tabs by tag: two rows share one tag and the third has another,
        // which gives two tabs.
        r.dubTags.addAll(Arrays.asList("bein", "alwan", "bein"));
        // Sources line up with the labels by position, so "Alwan 1", the second row, plays
        // /dub2/commentary.ts.
        for (int i = 1; i <= 3; i++) r.dubSourceIds.add(base + "/dub" + i + "/commentary.ts");
        Player4KActivity a = open(r);
        click(a.topBar, "صوتيات");
        assertEquals(View.VISIBLE, a.dubPanel.getVisibility());
        // The dot marks the first tab, which is the one shown, and the list holds only that tab's
        // rows.
        assertEquals(Arrays.asList("● beIN SPORTS", "ALWAN"), texts(a.dubTabs));
        assertEquals(Arrays.asList("beIN 1", "beIN 2"), texts(a.dubList));
        click(a.dubTabs, "ALWAN");
        assertEquals(Arrays.asList("Alwan 1"), texts(a.dubList));
        click(a.dubList, "Alwan 1");
        assertEquals(base + "/dub2/commentary.ts", uri(a.spareExoPlayer));
        // The main player is muted while the commentary plays.
        assertEquals(0f, a.player.getVolume(), 0f);
        until(() -> a.spareExoPlayer.isPlaying(), 30000);

        click(a.dubPanel, "+");
        // The small step is half a second: "+" gives +0.5, the one-second step then gives +1.5,
        // and the minus step brings it back to +1; the save hint stays until the delay is saved.
        assertEquals("التأخير: +0.5 ث  (اضغط حفظ)", a.delayValue.getText().toString());
        click(a.dubPanel, "+1ث");
        click(a.dubPanel, "−");
        assertEquals("التأخير: +1 ث  (اضغط حفظ)", a.delayValue.getText().toString());
        click(a.dubPanel, "حفظ التأخير");
        assertEquals("التأخير: +1 ث", a.delayValue.getText().toString());
        // Saving stores 1.0 as the default delay and drops the hint from the text.
        assertEquals(1.0, a.defaultDelay, 0.0);
        // A positive delay holds the commentary back for that long.
        assertFalse(a.spareExoPlayer.getPlayWhenReady());
        // The commentary starts within 1500 ms of looper time, just after the one-second hold.
        until(() -> a.spareExoPlayer.getPlayWhenReady(), 1500);

        click(a.dubPanel, "−1ث");
        // Two one-second steps down take +1 to −1.
        click(a.dubPanel, "−1ث");
        click(a.dubPanel, "حفظ التأخير");
        assertEquals("التأخير: −1 ث", a.delayValue.getText().toString());
        // A negative delay holds the picture back instead.
        assertFalse(a.player.getPlayWhenReady());
        assertTrue(a.spareExoPlayer.getPlayWhenReady());
        until(() -> a.player.getPlayWhenReady(), 1500);

        click(a.dubPanel, "الصوت الأصلي");
        // Restoring the original audio releases the commentary player, unmutes the main one,
        // clears the selection to −1 and resets the delay text to 0.
        assertNull(a.spareExoPlayer);
        assertEquals(1f, a.player.getVolume(), 0f);
        assertEquals(-1, a.selectedDubIndex);
        assertEquals("التأخير: 0 ث", a.delayValue.getText().toString());
    }
}
