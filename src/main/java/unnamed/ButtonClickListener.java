/*
 * A click listener that forwards every click to its ClickAction. The stored kind and the clicked
 * view are both ignored by onClick.
 */
package unnamed;

import android.view.View;

/** Runs a ClickAction when its button (kind 1) or list row (kind 0) is clicked. */
public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final ClickAction action;

    public ButtonClickListener(int kind, ClickAction action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        action.invoke();
    }
}
