/*
 * Mirrors the controller's visibility onto the activity's topBar each time the player view reports
 * a change.
 */
package unnamed;

import android.view.View;

import androidx.media3.ui.PlayerView;

import com.syrotec.app.Player4KActivity;

/** Shows the player screen's top button bar while the player controller is shown (kind 19). */
public final class ControllerVisibilityListener implements PlayerView.ControllerVisibilityListener {
    public final int kind;
    public final Player4KActivity activity;

    public ControllerVisibilityListener(int kind, Player4KActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Both INVISIBLE and GONE hide the bar as GONE, so the bar also gives up its layout space.
        activity.topBar.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
    }
}
