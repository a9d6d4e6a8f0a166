/*
 * invoke works on the activity's fields: kind chooses between the channel path and the commentary
 * path, and index picks the channel or the source. The commentary path reuses one spare player,
 * retires the previous reconnector, and starts a fresh reconnector for the new source before
 * preparing it.
 */
package unnamed;

import android.view.View;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import com.syrotec.app.Player4KActivity;

/**
 * A row of the player's panels: kind 0, a channel row, closes the channel panel and switches to
 * its channel; kind 1, a commentary row, plays its source on the audio-only second player while
 * the main player is muted, with the saved delay applied.
 */
public final class ItemClickListener implements ClickAction {
    public final Player4KActivity activity;
    public final int index;
    public final int kind;

    public ItemClickListener(Player4KActivity activity, int index, int kind) {
        this.activity = activity;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        Player4KActivity a = activity;
        if (kind == 0) {
            a.listPanel.setVisibility(View.GONE);
            a.switchChannel(index);
            return UnitResult.INSTANCE;
        }
        String source = (String) ListAccess.getOrNull(index, a.dubSourceIds);
        // A missing or empty source leaves the players and panels as they were.
        if (source == null || source.isEmpty()) return UnitResult.INSTANCE;
        ExoPlayer spare = a.spareExoPlayer;
        // The spare player is created on first use and kept on the activity for later clicks.
        if (spare == null) {
            spare = a.createPlayer(true);
            spare.addListener(new PlayerEventListener(a));
            a.spareExoPlayer = spare;
        }
        ReconnectController previous = a.spareReconnector;
        // The old reconnector is retired before being replaced, so two reconnectors are never left
        // active for the one spare player.
        if (previous != null) {
            previous.generation++;
            previous.pendingTask = null;
            previous.active = false;
        }
        ReconnectController reconnector = new ReconnectController(ReconnectPolicy.DEFAULT,
                new ActionHandler(a, 4), new StatusHandler(a, 3), new Player4KActionSupplier(a, 9), false);
        reconnector.start(source);
        a.spareReconnector = reconnector;
        a.selectedDubIndex = index;
        spare.setMediaItem(MediaItem.fromUri(source));
        spare.prepare();
        // The commentary replaces the channel's own sound until "original audio" restores it.
        a.player.setVolume(0f);
        // Saving the delay again puts the new source at its live edge with the delay applied.
        new Player4KActionSupplier(a, 5).get();
        // Reposting the idle check restarts its IDLE_CHECK_MS countdown from this click.
        a.mainHandler.removeCallbacks(a.idleRunnable);
        a.mainHandler.postDelayed(a.idleRunnable, PlayerRunnable.IDLE_CHECK_MS);
        a.showDubPanel();
        return UnitResult.INSTANCE;
    }
}
