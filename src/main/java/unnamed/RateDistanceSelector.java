package unnamed;

import android.view.Display;

/** A display mode's ordering key: how far its refresh rate lies from the target rate. */
public final class RateDistanceSelector extends ResultCallback {
    public final float target;

    public RateDistanceSelector(float target) {
        super(0, null);
        this.target = target;
    }

    @Override
    public Object invoke(Object argument) {
        return Math.abs(((Display.Mode) argument).getRefreshRate() - target);
    }
}
