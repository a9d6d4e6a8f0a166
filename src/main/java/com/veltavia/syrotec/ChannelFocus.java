/*
 * Wires D-pad left and right focus across three columns: a group list, a channel list, and the
 * focusable views inside an actions layout. `attach` gives both lists a visible selector, collects
 * the action views, and links each column to its neighbours. It uses next-focus ids plus a key
 * listener that consumes left and right and moves focus itself. When focus lands on a list, its
 * previous selection is restored.
 */
package com.veltavia.syrotec;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public final class ChannelFocus {
    private ChannelFocus() {}

    private static int id(View view) {
        // Next-focus links need an id, so views without one get a generated id.
        if (view.getId() == View.NO_ID) view.setId(View.generateViewId());
        return view.getId();
    }

    private static void collect(View view, List<View> output) {
        // Descent stops at the first focusable view, so focusable children inside it are skipped.
        // Order is depth-first, so the first action is the first in layout order.
        if (view.isFocusable()) output.add(view);
        else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), output);
        }
    }

    private static boolean move(View view, int direction) {
        if (view == null || !view.isShown() || !view.isEnabled()) return false;
        boolean list = view instanceof ListView;
        // The selection is read before `requestFocus`, because gaining focus can change it.
        int position = list ? ((ListView) view).getSelectedItemPosition() : AdapterView.INVALID_POSITION;
        boolean moved = view.requestFocus(direction);
        if (moved && list) {
            ListView listView = (ListView) view;
            if (listView.getCount() > 0) {
                // With no previous selection the first visible row is used, then clamped to the
                // list. For example, count 10 and position -1 with first visible 4 gives 4;
                // position 15 gives 9.
                int selected = Math.min(Math.max(
                        position < 0 ? listView.getFirstVisiblePosition() : position, 0),
                        listView.getCount() - 1);
                listView.setSelection(selected);
            }
        }
        return moved;
    }

    private static void lanes(View view, View left, View right) {
        // A missing neighbour points back at the view itself, so the default focus search cannot
        // leave the column.
        view.setNextFocusLeftId(id(left == null ? view : left));
        view.setNextFocusRightId(id(right == null ? view : right));
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View ignored, int key, KeyEvent event) {
                if (key != KeyEvent.KEYCODE_DPAD_LEFT && key != KeyEvent.KEYCODE_DPAD_RIGHT) return false;
                // Only the first key-down acts. Repeats and key-ups are still consumed, so holding
                // the key moves focus just once.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    View target = key == KeyEvent.KEYCODE_DPAD_LEFT ? left : right;
                    if (target != null) move(target, key == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : View.FOCUS_RIGHT);
                }
                return true;
            }
        });
    }

    private static void visibleFocus(ListView list) {
        float density = list.getResources().getDisplayMetrics().density;
        GradientDrawable focused = new GradientDrawable();
        focused.setColor(0x22990011);
        focused.setStroke(Math.max(2, Math.round(2 * density)), 0xFFFFFFFF);
        focused.setCornerRadius(5 * density);
        GradientDrawable idle = new GradientDrawable();
        idle.setColor(0x00000000);
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[] { android.R.attr.state_focused }, focused);
        selector.addState(new int[] { android.R.attr.state_pressed }, focused);
        // A `StateListDrawable` picks the first matching state, so the empty catch-all state must
        // come last.
        selector.addState(new int[] {}, idle);
        list.setDrawSelectorOnTop(true);
        list.setSelector(selector);
    }

    public static void attach(ListView groups, ListView channels, LinearLayout actions) {
        visibleFocus(groups);
        visibleFocus(channels);
        List<View> actionViews = new ArrayList<>();
        collect(actions, actionViews);
        // Groups have no left neighbour. Channels go right to the first action, or to themselves
        // if there is none. Every action goes left to channels and right to itself.
        lanes(groups, null, channels);
        lanes(channels, groups, actionViews.isEmpty() ? null : actionViews.get(0));
        for (View view : actionViews) {
            lanes(view, channels, null);
        }
    }
}
