/*
 * Drop-down list of menu items that reports pointer hover changes to a listener and maps the left
 * and right arrow keys to opening submenus and closing the menu. onHoverEvent keeps the hovered
 * item in hoveredItem so enter and exit callbacks come in pairs, and both event methods reach the
 * menu through the adapter, unwrapping a HeaderViewListAdapter when headers are present.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;
import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.MenuItemHoverListener;

public final class HoverDropDownListView extends BaseDropDownListView {
    /**
     * Key that closes the menu; set once in the constructor from the layout direction.
     */
    public final int collapseKeyCode;
    public MenuItemHoverListener hoverListener;
    /**
     * Item last reported through onItemHoverEnter, or null; compared by reference on each hover
     * event to detect a change.
     */
    public MenuItemImpl hoveredItem;
    /**
     * Key that clicks a selected item that has a submenu; the mirror of collapseKeyCode.
     */
    public final int expandKeyCode;

    public HoverDropDownListView(Context context, boolean hoverEnabled) {
        super(context, hoverEnabled);
        // Swap the expand/collapse arrow keys for right-to-left layouts.
        if (View.LAYOUT_DIRECTION_RTL == context.getResources().getConfiguration().getLayoutDirection()) {
            expandKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
            collapseKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
            return;
        }
        // In left-to-right layouts the right arrow expands and the left arrow collapses.
        expandKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        collapseKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
    }

    @Override
    public final boolean onHoverEvent(MotionEvent motionEvent) {
        // Without a listener, hover tracking is skipped and the event goes straight to the
        // superclass.
        if (hoverListener != null) {
            ListAdapter adapter = getAdapter();
            MenuAdapter wrapperAdapter;
            int headersCount;
            // List headers shift row positions, so their count is subtracted before indexing the
            // wrapped menu adapter; without headers the adapter must itself be a MenuAdapter or
            // the cast fails.
            if (adapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) adapter;
                headersCount = headerViewListAdapter.getHeadersCount();
                wrapperAdapter = (MenuAdapter) headerViewListAdapter.getWrappedAdapter();
            } else {
                wrapperAdapter = (MenuAdapter) adapter;
                headersCount = 0;
            }
            MenuItemImpl item = null;
            // A hover-exit action leaves item null, so the previously hovered entry still
            // gets its exit callback.
            if (motionEvent.getAction() != MotionEvent.ACTION_HOVER_EXIT) {
                int position = pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
                if (position != AdapterView.INVALID_POSITION) {
                    // Example: with one header, pointer row 3 maps to menu item 2; header rows
                    // become negative and are rejected below.
                    position -= headersCount;
                    if (position >= 0 && position < wrapperAdapter.getCount()) {
                        item = wrapperAdapter.getItem(position);
                    }
                }
            }
            MenuItemImpl previousItem = hoveredItem;
            // Exit for the old item is sent before enter for the new one; nothing is sent while
            // the pointer stays on the same item.
            if (previousItem != item) {
                MenuBuilder menu = wrapperAdapter.getAdapterMenu();
                if (previousItem != null) {
                    hoverListener.onItemHoverExit(menu, previousItem);
                }
                hoveredItem = item;
                if (item != null) {
                    hoverListener.onItemHoverEnter(menu, item);
                }
            }
        }
        return super.onHoverEvent(motionEvent);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        ListMenuItemView listMenuItemView = (ListMenuItemView) getSelectedView();
        // The expand key is consumed whenever a row is selected, even a disabled one or one
        // without a submenu, so it never reaches the superclass then.
        if (listMenuItemView != null && keyCode == expandKeyCode) {
            if (listMenuItemView.isEnabled()) {
                if (listMenuItemView.getItemData().hasSubMenu()) {
                    performItemClick(listMenuItemView, getSelectedItemPosition(), getSelectedItemId());
                }
            }
            return true;
        } else if (listMenuItemView == null || keyCode != collapseKeyCode) {
            return super.onKeyDown(keyCode, keyEvent);
        } else {
            // Collapse clears the selection and closes the menu owning these items; the key is
            // consumed.
            setSelection(-1);
            ListAdapter adapter = getAdapter();
            MenuAdapter wrapperAdapter = (MenuAdapter) ((adapter instanceof HeaderViewListAdapter) ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
            wrapperAdapter.getAdapterMenu().close(false);
            return true;
        }
    }

    public void setHoverListener(MenuItemHoverListener listener) {
        hoverListener = listener;
    }
}
