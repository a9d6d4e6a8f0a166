package unnamed;

import android.view.View;

/** A native view shown inside the UI (a platform view): its view, and dispose when the UI drops it. */
public interface MatchBannerSupport {
    View getView();

    void dispose();
}
