/*
 * Runs one of several player-screen actions on Player4KActivity, picked by the type given at
 * construction; get and invoke do the same work. Most branches act on the activity's main player,
 * a second spare ExoPlayer, the dub panel and the main handler, and return the shared UnitResult,
 * while type 8 returns a new DisplayModeSwitcher. Branches 5 and 6 both clear handler messages
 * tagged with resumeToken and groupToken and cancel the callback group before changing playback,
 * so tasks scheduled under an earlier setting do not run.
 */
package unnamed;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.syrotec.app.Player4KActivity;

public final class Player4KActionSupplier implements ValueSupplier, ClickAction {
    public final int type;
    public final Player4KActivity activity;

    public Player4KActionSupplier(Player4KActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    /**
     * Lets the same object serve as a click action; the result is whatever get returns.
     */
    @Override
    public final Object invoke() {
        return get();
    }

    @Override
    public final Object get() {
        int type = this.type;
        UnitResult unit = UnitResult.INSTANCE;
        Player4KActivity activity = this.activity;
        switch (type) {
            case 0: {
                activity.showDubPanel();
                return unit;
            }
            case 1: {
                activity.showListPanel();
                return unit;
            }
            // Types 2 to 4 leave the screen through finishAtCurrent, differing only in the reason
            // string.
            case 2:
                Player4KActivity.finishAtCurrent(activity, "list");
                return unit;
            case 3:
                Player4KActivity.finishAtCurrent(activity, "engine");
                return unit;
            case 4:
                Player4KActivity.finishAtCurrent(activity, "back");
                return unit;
            case 5: {
                // Type 5 applies the delay already held in the activity's delaySeconds field, so
                // that field must be set before this runs; with no spare player only the label is
                // refreshed.
                double delay = activity.delaySeconds;
                CallbackGroup group = activity.callbackGroup;
                Handler handler = activity.mainHandler;
                Player spare = activity.spareExoPlayer;
                if (spare == null) {
                    activity.delaySeconds = delay;
                    activity.updateDelayLabel();
                } else {
                    // With a spare player the value also becomes defaultDelay.
                    activity.defaultDelay = delay;
                    activity.delaySeconds = delay;
                    activity.updateDelayLabel();
                    Object token = Player4KActivity.resumeToken;
                    handler.removeCallbacksAndMessages(token);
                    handler.removeCallbacksAndMessages(Player4KActivity.groupToken);
                    group.cancelAll();
                    // Zero or positive delay: the main player starts now and the callback group is
                    // started with the delay; at exactly 0 the spare also starts right away.
                    if (delay >= 0.0d) {
                        spare.seekToDefaultPosition();
                        Player player = activity.player;
                        if (player == null) {
                            // A missing player is reported through KotlinChecks; the same guard
                            // repeats before each later use of player or dubPanel.
                            KotlinChecks.throwUninitializedProperty("player");
                            throw null;
                        }
                        player.play();
                        group.startAfter(delay);
                        if (delay == 0.0d) {
                            spare.play();
                        }
                    } else {
                        // Negative delay: the spare starts from its default position immediately
                        // while the main player waits.
                        spare.seekToDefaultPosition();
                        spare.play();
                        Player player = activity.player;
                        if (player == null) {
                            KotlinChecks.throwUninitializedProperty("player");
                            throw null;
                        }
                        // For example, a delay of -1.5 posts the resume task 1500 ms later. It is
                        // tagged with resumeToken so a later delay change removes it.
                        player.pause();
                        // With a negative delay the main player is held back for that many seconds.
                        handler.postAtTime(new Player4KTask(activity, 1), token, SystemClock.uptimeMillis() + ((long) (-delay * 1000.0d)));
                    }
                }
                return unit;
            }
            case 6: {
                Handler mainHandler = activity.mainHandler;
                // Type 6 tears down the spare player and resets all dub state to defaults; the
                // reconnector's generation counter is advanced and its pending task and active
                // flag cleared before the timed work is removed.
                ReconnectController reconnector = activity.spareReconnector;
                if (reconnector != null) {
                    reconnector.generation++;
                    reconnector.pendingTask = null;
                    reconnector.active = false;
                }
                mainHandler.removeCallbacks(activity.idleRunnable);
                mainHandler.removeCallbacksAndMessages(Player4KActivity.resumeToken);
                mainHandler.removeCallbacksAndMessages(Player4KActivity.groupToken);
                activity.callbackGroup.cancelAll();
                activity.shown = false;
                ExoPlayer spare = activity.spareExoPlayer;
                if (spare != null) {
                    spare.release();
                }
                // The spare is released before its field is nulled; the main player then returns
                // to full volume and resumes, and the dub panel is shown again.
                activity.spareExoPlayer = null;
                activity.selectedDubIndex = -1;
                activity.defaultDelay = 0.0d;
                activity.delaySeconds = 0.0d;
                Player player = activity.player;
                if (player == null) {
                    KotlinChecks.throwUninitializedProperty("player");
                    throw null;
                }
                player.setVolume(1.0f);
                Player mainPlayer = activity.player;
                if (mainPlayer == null) {
                    KotlinChecks.throwUninitializedProperty("player");
                    throw null;
                }
                mainPlayer.play();
                activity.showDubPanel();
                return unit;
            }
            case 7: {
                View view = activity.dubPanel;
                if (view == null) {
                    KotlinChecks.throwUninitializedProperty("dubPanel");
                    throw null;
                }
                // GONE, so the hidden panel also takes no layout space.
                view.setVisibility(View.GONE);
                return unit;
            }
            case 8: {
                ExoPlayer player = activity.player;
                if (player == null) {
                    KotlinChecks.throwUninitializedProperty("player");
                    throw null;
                }
                // Built on the main player; each call makes a new switcher.
                return new DisplayModeSwitcher(activity, player);
            }
            case 9: {
                // Shown with the long duration.
                Toast.makeText(activity,
                        "\u062a\u0639\u0630\u0631 \u0627\u0633\u062a\u0639\u0627\u062f\u0629 \u0627\u0644\u0635\u0648\u062a\u061b \u0627\u0636\u063a\u0637 \u0627\u0644\u0642\u0646\u0627\u0629 \u0644\u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0628\u0646\u0641\u0633 \u0627\u0644\u0645\u0635\u062f\u0631",
                        Toast.LENGTH_LONG).show();
                return unit;
            }
            case 10: {
                // Types 10 and 11 pause or resume only the spare player and do nothing when there
                // is none.
                Player spare = activity.spareExoPlayer;
                if (spare != null) {
                    spare.pause();
                }
                return unit;
            }
            case 11: {
                Player spare = activity.spareExoPlayer;
                if (spare != null) {
                    spare.play();
                }
                return unit;
            }
            default:
                // Any unlisted type is treated as a lost live connection; the error code is set
                // before finishAtCurrent runs.
                activity.errorCode = "LIVE_CONNECTION_LOST";
                Player4KActivity.finishAtCurrent(activity, "error");
                return unit;
        }
    }
}
