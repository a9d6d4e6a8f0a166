/*
 * Stores the clicked tab's tag on the activity, then redraws the commentary panel.
 */
package unnamed;

import com.syrotec.app.Player4KActivity;

/** A tab of the commentary panel: lists only the rows with its tag. */
public final class DubTabClickListener implements ClickAction {
    public final Player4KActivity activity;
    public final String tag;

    public DubTabClickListener(Player4KActivity activity, String tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public Object invoke() {
        activity.selectedDubTag = tag;
        // Called after the tag is set, so a panel built from selectedDubTag shows the new tab.
        activity.showDubPanel();
        return UnitResult.INSTANCE;
    }
}
