/*
 * Each click adds step to the activity's delaySeconds and refreshes the delay label.
 */
package unnamed;

import com.syrotec.app.Player4KActivity;

/**
 * A delay step of the commentary panel: moves the delay by step seconds (positive delays the
 * commentary, negative the picture); it takes effect when saved.
 */
public final class DelayAdjustListener implements ClickAction {
    public final Player4KActivity activity;
    public final double step;

    public DelayAdjustListener(Player4KActivity activity, double step) {
        this.activity = activity;
        this.step = step;
    }

    @Override
    public Object invoke() {
        // Steps add up across clicks: from 1.0, a step of -0.5 twice gives 0.0.
        activity.delaySeconds += step;
        activity.updateDelayLabel();
        return UnitResult.INSTANCE;
    }
}
