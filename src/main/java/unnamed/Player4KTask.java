/*
 * Holds an activity and a kind for deferred work on the player screen.
 */
package unnamed;

import com.syrotec.app.Player4KActivity;

/** Delayed work of the player screen (kind 1: resumes the main player held back by a negative delay). */
public final class Player4KTask implements Runnable {
    public final Player4KActivity activity;
    public final int kind;

    public Player4KTask(Player4KActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // run does not check kind, so every instance resumes the player; when the player field is
        // null, nothing happens.
        if (activity.player != null) activity.player.play();
    }
}
