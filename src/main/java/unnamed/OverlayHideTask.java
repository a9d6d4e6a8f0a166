/*
 * Runs one deferred action of a channel menu, chosen by kind.
 */
package unnamed;

import android.view.View;

/**
 * A delayed task of the live channel menu. Kind 1 hides the info bar, unless the menu has been
 * opened meanwhile (an open menu keeps its info bar).
 */
public final class OverlayHideTask implements Runnable {
    public final ChannelMenu menu;
    public final int kind;

    public OverlayHideTask(ChannelMenu menu, int kind) {
        this.menu = menu;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The menu state is read when the task runs, not when it is posted, so opening the menu in
        // between keeps the bar. Other kinds do nothing.
        if (kind == 1 && !menu.isMenuOpen()) menu.infoBar.setVisibility(View.GONE);
    }
}
