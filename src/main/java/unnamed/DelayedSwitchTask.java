/*
 * Runs once after its delay and checks that the channel at index is still the selected one before
 * treating it as stalled.
 */
package unnamed;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.syrotec.app.Player4KActivity;

/**
 * The player's stall watchdog, posted 12 s after each start or switch of a channel (kind 2): if
 * that channel is still selected but has not started playing, it is marked as failed (so its TS
 * streams are read with access-unit detection) and handed to the reconnector.
 */
public final class DelayedSwitchTask implements Runnable {
    public final int index;
    public final int kind;
    public final Object owner;

    public DelayedSwitchTask(int index, int kind, Object owner) {
        this.index = index;
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        Player4KActivity a = (Player4KActivity) owner;
        ExoPlayer player = a.player;
        // A finishing activity, a released player or a different selection makes this check stale,
        // so it does nothing.
        if (a.isFinishing() || player == null || a.selection == null || a.selection.index != index) return;
        // Playing, ready, or already failing (the error path has its own reconnect): nothing to do.
        if (player.isPlaying() || player.getPlaybackState() == Player.STATE_READY || player.getPlayerError() != null) return;
        // The channel is marked and logged before the reconnector is called.
        a.failedIndices.add(index);
        a.eventLog.add("stalled at " + index);
        // The reconnector gets the entry at this index of channelUrls, looked up through
        // ListAccess.getOrNull.
        a.getReconnectController().onError((String) ListAccess.getOrNull(index, a.channelUrls));
    }
}
