/*
 * Acts only while its banner is still BannerHelper.currentBanner, so a late task cannot remove a
 * newer banner. It picks the exit offset from dir and animates out. The end action removes the
 * view and clears currentBanner only if it still holds this banner.
 */
package unnamed;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Takes the match banner away when its time is up: it slides out the way it came in (dir and
 * distance as it was shown), then leaves the layout, and is no longer the current banner.
 */
public final class BannerDismissTask implements Runnable {
    public final LinearLayout banner;
    public final String dir;
    public final float distance;
    public final FrameLayout layout;

    public BannerDismissTask(LinearLayout banner, String dir, float distance, FrameLayout layout) {
        this.banner = banner;
        this.dir = dir;
        this.distance = distance;
        this.layout = layout;
    }

    @Override
    public void run() {
        // A newer banner has already replaced this one.
        if (BannerHelper.currentBanner != banner) return;
        float x = 0f;
        // Top and any unknown dir move up by 60% of distance, e.g. distance 100 gives y -60; left
        // and right move the full distance sideways.
        float y = -distance * 0.6f;
        if (dir.equals("left")) {
            x = -distance;
            y = 0f;
        } else if (dir.equals("right")) {
            x = distance;
            y = 0f;
        } else if (dir.equals("bottom")) {
            y = distance * 0.6f;
        }
        // Cancels a running show animation so it does not conflict with the exit.
        banner.animate().cancel();
        banner.animate().translationX(x).translationY(y).alpha(0f).setDuration(450L).withEndAction(() -> {
            layout.removeView(banner);
            if (BannerHelper.currentBanner == banner) BannerHelper.currentBanner = null;
        }).start();
    }
}
