package unnamed;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.syrotec.app.Player4KActivity;

/**
 * Repeating and delayed work of the player screen: kind 0 checks every 5 s that the commentary
 * player is still running and hands a stopped one to its reconnector; kind 1 refreshes the
 * overlay's info bar once the first stream is under way.
 */
public final class PlayerRunnable implements Runnable {
    public static final long IDLE_CHECK_MS = 5000L;

    public final Player4KActivity activity;
    public final int kind;

    public PlayerRunnable(Player4KActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        Player4KActivity a = activity;
        if (a.isFinishing()) return;
        if (kind == 1) {
            a.refreshOverlay();
            return;
        }
        ExoPlayer spare = a.spareExoPlayer;
        if (spare == null) return;
        int state = spare.getPlaybackState();
        // A live source that ends or stops without an error has dropped its connection.
        if ((state == Player.STATE_ENDED || state == Player.STATE_IDLE) && a.spareReconnector != null) {
            a.spareReconnector.onError((String) ListAccess.getOrNull(a.selectedDubIndex, a.dubSourceIds));
        }
        a.mainHandler.postDelayed(this, IDLE_CHECK_MS);
    }
}
