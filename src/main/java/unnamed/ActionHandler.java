/*
 * Each instance holds the player screen and a fixed kind, and the caller calls the method that
 * fits that kind; only retry looks at kind, to tell 4 from the rest. Every method works directly
 * on the screen's fields: its menu, handler, tokens, players and channel list.
 */
package unnamed;

import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import com.syrotec.app.Player4KActivity;
import com.veltavia.syrotec.NativeLiveWindow;

/**
 * Actions the player screen hands to its helpers, picked by kind: kind 0 plays a row the live
 * menu chose; kind 2 schedules the commentary group's callbacks on the screen's handler under
 * groupToken; kind 3 reloads the main player's channel for its reconnector; kind 4 reloads the
 * commentary player's stream for its reconnector.
 */
public final class ActionHandler {
    public final Player4KActivity activity;
    public final int kind;

    public ActionHandler(Player4KActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /**
     * Kind 0, the live menu's playback: a row of the playing folder switches to that channel as
     * switchChannel decides; a row of another folder ends the screen with "pick" for that folder.
     */
    public void play(String category, int index) {
        ChannelMenu menu = activity.liveOverlay;
        // Objects.equals lets a null category match a null playing category.
        if (menu != null && java.util.Objects.equals(category, menu.playingCategory)) {
            activity.switchChannel(index);
            return;
        }
        // Set before finishWithResult, so the picked folder is in place when the screen ends.
        activity.categoryId = category;
        activity.finishWithResult(index, "pick");
    }

    /** Kind 2: runs task after delayMs, tagged with groupToken so a delay change removes it. */
    public void schedule(Runnable task, long delayMs) {
        // All tasks share one token, so removeCallbacksAndMessages with groupToken drops them
        // together.
        activity.mainHandler.postAtTime(task, Player4KActivity.groupToken, SystemClock.uptimeMillis() + delayMs);
    }

    /** Kinds 3 and 4: loads url again on the main or the commentary player. */
    public void retry(String url) {
        Player4KActivity a = activity;
        // A screen that is finishing ignores retries.
        if (a.isFinishing()) return;
        if (kind == 4) {
            ExoPlayer spare = a.spareExoPlayer;
            if (spare == null) return;
            spare.setMediaItem(MediaItem.fromUri(url));
            spare.prepare();
            spare.play();
            return;
        }
        int index = a.selection.index;
        // A retry for a channel that is no longer selected has nothing left to reload.
        if (!url.equals(ListAccess.getOrNull(index, a.channelUrls))) return;
        // The extractor flags for this channel are set before its items are loaded again.
        a.extractorsFactory.setTsExtractorFlags(a.getTsExtractorFlags(index));
        NativeLiveWindow.setItems(a.player, a.catalogItems, index, C.TIME_UNSET);
        a.player.prepare();
        a.player.play();
        // Any earlier delayed switch is dropped, so only one follows this retry; the new one fires
        // 12 s later with mode 2.
        a.mainHandler.removeCallbacksAndMessages(a.delayToken);
        a.mainHandler.postAtTime(new DelayedSwitchTask(index, 2, a), a.delayToken, SystemClock.uptimeMillis() + 12000L);
    }
}
