/*
 * A drop-down list that can report itself, and its window, as focused whatever the real focus is.
 * This lets a popup's list draw its selection and take key events.
 */
package unnamed;

import android.content.Context;
import android.widget.ListView;

/**
 * The list of a drop-down popup. With hijackFocus it behaves as focused while its popup window
 * keeps the real focus, so its selection shows and key events reach it.
 */
public class BaseDropDownListView extends ListView {
    public final boolean hijackFocus;

    public BaseDropDownListView(Context context, boolean hijackFocus) {
        // Passes no attribute set and uses the platform drop-down list style as its default style.
        super(context, null, android.R.attr.dropDownListViewStyle);
        this.hijackFocus = hijackFocus;
    }

    @Override
    public boolean hasWindowFocus() {
        // With hijackFocus false, each of the three checks gives the real ListView answer.
        return hijackFocus || super.hasWindowFocus();
    }

    @Override
    public boolean isFocused() {
        return hijackFocus || super.isFocused();
    }

    @Override
    public boolean hasFocus() {
        return hijackFocus || super.hasFocus();
    }
}
