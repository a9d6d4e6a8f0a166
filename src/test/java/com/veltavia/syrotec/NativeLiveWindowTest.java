/*
 * Checks that NativeLiveWindow hands the player at most four catalog items around the current
 * channel. Seeks inside the window only recenter it, and seeks outside rebuild it. The player's
 * own moves are followed too, and index reports the catalog number rather than the playlist
 * position. Catalogs of four or fewer go over whole.
 */
package com.veltavia.syrotec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StreamServer;

/** The player's bounded live window: at most four catalog items around the current one. */
@RunWith(RobolectricTestRunner.class)
public class NativeLiveWindowTest {
    /**
     * A new player per test; tearDown detaches the window before releasing the player.
     */
    private final ExoPlayer player = new ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build();

    @After
    public void tearDown() {
        NativeLiveWindow.detach(player);
        player.release();
    }

    /**
     * Builds URLs ch0.ts to ch(size-1).ts and one name fewer than URLs, so the last item has an
     * empty title.
     */
    private static List<MediaItem> catalog(int size) {
        String base = StreamServer.start();
        List<String> urls = new ArrayList<>(), names = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            urls.add(base + "/ch" + i + ".ts");
            if (i < size - 1) names.add("n" + i);
        }
        return NativeLiveWindow.catalog(urls, names);
    }

    /** The catalog numbers of the player's playlist. */
    private List<Integer> window() {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < player.getMediaItemCount(); i++) {
            String uri = player.getMediaItemAt(i).localConfiguration.uri.toString();
            // Takes the number between "/ch" and ".ts": for ".../ch12.ts", +3 skips "/ch" and
            // length-3 drops ".ts", giving 12.
            out.add(Integer.parseInt(uri.substring(uri.lastIndexOf("/ch") + 3, uri.length() - 3)));
        }
        return out;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLongCatalogKeepsAWindowOfFourAroundTheCurrentChannel() {
        NativeLiveWindow.setItems(player, catalog(7), 3, C.TIME_UNSET);
        // Starting at 3 of 7 gives one item before and two after: 2, 3, 4, 5.
        assertEquals(Arrays.asList(2, 3, 4, 5), window());
        assertEquals(3, NativeLiveWindow.index(player));
        // Inside the window: a plain seek, then the window recenters on the new channel.
        NativeLiveWindow.seek(player, 5, C.TIME_UNSET);
        idle();
        // At channel 5 the window is clamped at the catalog's end, so it is 3, 4, 5, 6 rather than
        // 4, 5, 6, 7.
        assertEquals(Arrays.asList(3, 4, 5, 6), window());
        assertEquals(5, NativeLiveWindow.index(player));
        // Outside it: the window is rebuilt at the catalog's start.
        NativeLiveWindow.seek(player, 0, C.TIME_UNSET);
        idle();
        assertEquals(Arrays.asList(0, 1, 2, 3), window());
        assertEquals(0, NativeLiveWindow.index(player));
        // The player's own previous/next moves are followed as well, both ways.
        player.seekTo(3, C.TIME_UNSET);
        idle();
        assertEquals(Arrays.asList(2, 3, 4, 5), window());
        // Playlist position 0 of the window 2..5 is channel 2, giving window 1..4 and index 2.
        player.seekTo(0, C.TIME_UNSET);
        idle();
        assertEquals(Arrays.asList(1, 2, 3, 4), window());
        assertEquals(2, NativeLiveWindow.index(player));
    }

    @Test
    public void aShortCatalogIsHandedOverWhole() {
        NativeLiveWindow.setItems(player, catalog(3), 2, C.TIME_UNSET);
        assertEquals(Arrays.asList(0, 1, 2), window());
        NativeLiveWindow.seek(player, 0, C.TIME_UNSET);
        idle();
        assertEquals(Arrays.asList(0, 1, 2), window());
        assertEquals(0, NativeLiveWindow.index(player));
        assertEquals("n1", player.getMediaItemAt(1).mediaMetadata.title.toString());
        // The last catalog item has no name, so its title is empty.
        assertEquals("", player.getMediaItemAt(2).mediaMetadata.title.toString());
    }
}
