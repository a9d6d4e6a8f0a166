/*
 * A Runnable posted on the player's main handler that hides the title view when it exists.
 */
package unnamed;

import android.view.View;

import com.syrotec.app.Player4KActivity;

/** Hides the player screen's title line (kind 0), posted after the title is shown. */
public final class TitleHideTask implements Runnable {
    public final Player4KActivity activity;
    public final int kind;

    public TitleHideTask(Player4KActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // A null title makes the task do nothing; kind is not consulted here.
        if (activity.title != null) activity.title.setVisibility(View.GONE);
    }
}
