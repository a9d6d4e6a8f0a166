/*
 * Adapts a player activity's live channel menu for touch phones, and suppresses window animations
 * when the live player opens or closes for a channel switch. attach() checks the device with
 * MobileLivePolicy and mounts one controller per root view. The controller binds by reflection to
 * the menu object's open and close methods and its view fields, and restyles the panel. On each
 * global layout pass it recomputes the panel and column geometry from the root size and the system
 * and cutout insets. A tap on the video toggles the menu, throttled to one action per 250 ms,
 * while syncInfo keeps the action row hidden and hides the info bar while the panel shows;
 * detaching the root, or any layout failure, marks the controller dead and unregisters it.
 */
package com.veltavia.syrotec;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Registered on the root for global layout passes and attach state, so geometry follows every
 * layout and teardown follows window detach.
 */
public final class MobileLiveControls implements
        ViewTreeObserver.OnGlobalLayoutListener, View.OnAttachStateChangeListener {

    private static final String TAG = "EvoMobileLive";
    private static final String LIVE_CLOSE = "evo.live.static_close";
    private static final String LIVE_TRANSITION = "evo.live.static_transition";
    /**
     * Key of the root's tag that holds the mounted controller; attach() refuses a second mount
     * while it is set, and controlsFor() reads it.
     */
    private static final int VIEW_TAG = 2114851120;
    /**
     * Key of a row's tag that holds whether the row belongs to the folder list, written by markRow
     * and read by compactRow.
     */
    private static final int FOLDER_TAG = 2114855216;
    /**
     * Static, so the tap hint toast is shown at most once per process, across all activity
     * instances.
     */
    private static boolean touchHintShown;
    private final Activity activity;
    private final FrameLayout root;
    private final Object menu;
    private final Method showMethod;
    private final Method hideMethod;
    private final FrameLayout touchSurface;
    private final LinearLayout panel;
    private final ListView folders;
    private final ListView channels;
    private final LinearLayout actions;
    private final LinearLayout info;
    private final View folderPane;
    private final View channelPane;
    private final View divider;
    /**
     * Uptime in milliseconds of the last accepted tap; 0 means no tap has been accepted yet.
     */
    private long lastAction;
    /**
     * Set once by detach(); the tap, layout and posted-toast paths and controlsFor all check it.
     */
    private boolean dead;
    /**
     * True only while the info bar is hidden because the panel was visible, so syncInfo restores
     * only a bar it hid itself.
     */
    private boolean infoSuppressed;

    /**
     * Any missing member or unexpected view shape throws here; attach() catches it and logs it, so
     * nothing is mounted.
     */
    private MobileLiveControls(Activity activity, FrameLayout root,
            Object menu) throws Exception {
        this.activity = activity;
        this.root = root;
        this.menu = menu;
        // The menu's members are resolved by name at runtime.
        Class<?> owner = menu.getClass();
        showMethod = owner.getMethod("openMenu", boolean.class);
        hideMethod = owner.getMethod("closeMenu");
        touchSurface = (FrameLayout) owner.getField("root").get(menu);
        panel = (LinearLayout) owner.getField("panel").get(menu);
        folders = (ListView) owner.getField("folderList").get(menu);
        channels = (ListView) owner.getField("channelList").get(menu);
        actions = (LinearLayout) owner.getField("actionRow").get(menu);
        info = (LinearLayout) owner.getField("infoBar").get(menu);
        // onGlobalLayout casts the panel and action row params to FrameLayout.LayoutParams, so
        // both must sit in a FrameLayout.
        if (touchSurface == null || panel == null || folders == null
                || channels == null || actions == null || info == null
                || !(panel.getLayoutParams()
                        instanceof FrameLayout.LayoutParams)
                || !(actions.getLayoutParams()
                        instanceof FrameLayout.LayoutParams)) {
            throw new IllegalStateException("menu layout");
        }
        folderPane = pane(folders);
        channelPane = pane(channels);
        // The panel must hold exactly the folder pane, a middle view and the channel pane; the
        // middle child is then used as the divider.
        if (panel.getChildCount() != 3 || panel.getChildAt(0) != folderPane
                || panel.getChildAt(2) != channelPane) {
            throw new IllegalStateException("columns layout");
        }
        divider = panel.getChildAt(1);
        // column() casts these params to LinearLayout.LayoutParams.
        if (!(folderPane.getLayoutParams()
                instanceof LinearLayout.LayoutParams)
                || !(channelPane.getLayoutParams()
                instanceof LinearLayout.LayoutParams)) {
            throw new IllegalStateException("columns parameters");
        }
        // Fail early if the row style fields used in mount() are missing.
        owner.getField("rowHeight");
        owner.getField("textSize");
    }

    /**
     * Only touch launches are marked; launchNative, afterLiveLaunch and onLiveCreate read the
     * marker extra.
     */
    public static void prepareLiveIntent(Intent intent, boolean touch) {
        if (touch && intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra(LIVE_TRANSITION, true);
        }
    }

    /**
     * Call right after starting the activity; a transition of 0, 0 replaces the default open
     * animation for marked intents.
     */
    public static void afterLiveLaunch(Activity source, Intent intent) {
        if (source != null && intent != null
                && intent.getBooleanExtra(LIVE_TRANSITION, false)) {
            source.overridePendingTransition(0, 0);
        }
    }

    /**
     * If MobileLiveControlsSwitch.accept returns true, the launch is consumed and no activity is
     * started. Marked intents start with zero-resource custom animations.
     */
    public static void launchNative(Activity source, Intent intent, int code) {
        if (MobileLiveControlsSwitch.accept(source, intent)) return;
        MobileLiveControlsSwitch.bindHost(source, intent);
        if (intent.getBooleanExtra(LIVE_TRANSITION, false)) {
            source.startActivityForResult(intent, code, ActivityOptions
                    .makeCustomAnimation(source, 0, 0).toBundle());
            Log.i(TAG, "Live launch: explicit zero-animation ActivityOptions");
        } else {
            source.startActivityForResult(intent, code);
        }
    }

    /**
     * Runs in the started player. Without the marker extra it returns at once. On API 34 and later
     * the open transition is also overridden, and any failure keeps the default transition.
     */
    public static void onLiveCreate(Activity activity) {
        if (activity == null || activity.getIntent() == null
                || !activity.getIntent().getBooleanExtra(LIVE_TRANSITION,
                false)) {
            return;
        }
        try {
            activity.getWindow().setWindowAnimations(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity.overrideActivityTransition(
                        Activity.OVERRIDE_TRANSITION_OPEN, 0, 0);
            }
            Log.i(TAG, "Live player enter: static window transition");
        } catch (RuntimeException | LinkageError failed) {
            Log.w(TAG, "Original enter transition retained");
        }
    }

    /**
     * Acts only when the policy reports a static channel switch for this overlay mode and action.
     * The intent flag is set before the try block, so afterLiveClose still acts if the window
     * calls fail.
     */
    public static void prepareLiveClose(Activity activity, boolean overlayMode,
            String action) {
        if (activity == null || activity.getIntent() == null
                || !MobileLivePolicy.staticChannelSwitch(overlayMode, action)) {
            return;
        }
        activity.getIntent().putExtra(LIVE_CLOSE, true);
        try {
            activity.getWindow().setWindowAnimations(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity.overrideActivityTransition(
                        Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0);
            }
        } catch (RuntimeException | LinkageError failed) {
            Log.w(TAG, "Original close transition retained");
        }
    }

    /**
     * Pairs with prepareLiveClose through the LIVE_CLOSE flag on the activity's own intent.
     */
    public static void afterLiveClose(Activity activity) {
        if (activity != null && activity.getIntent() != null
                && activity.getIntent().getBooleanExtra(LIVE_CLOSE, false)) {
            activity.overridePendingTransition(0, 0);
            Log.i(TAG, "Folder channel switch: static window transition; original result retained");
        }
    }

    /**
     * bindPlayer runs after the null checks and before the device checks, so it happens even when
     * the touch controls stay off.
     */
    public static void attach(Activity activity, FrameLayout root,
            Object menu) {
        if (activity == null || root == null || menu == null) {
            return;
        }
        MobileLiveControlsSwitch.bindPlayer(activity, menu);
        try {
            PackageManager packages = activity.getPackageManager();
            UiModeManager modeManager = (UiModeManager)
                    activity.getSystemService(Context.UI_MODE_SERVICE);
            // Either the UI mode service or the configuration's uiMode type can mark the device as
            // a television.
            boolean tv = (modeManager != null && modeManager
                    .getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                    || (activity.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_TYPE_MASK)
                    == Configuration.UI_MODE_TYPE_TELEVISION;
            if (!MobileLivePolicy.enabled(
                    packages.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN),
                    tv,
                    packages.hasSystemFeature(PackageManager.FEATURE_TELEVISION),
                    packages.hasSystemFeature(PackageManager.FEATURE_LEANBACK),
                    true)) return;
            // Already mounted; the tag is cleared only by detach(), so a later attach can mount
            // again.
            if (root.getTag(VIEW_TAG) != null) return;
            new MobileLiveControls(activity, root, menu).mount();
        } catch (Exception | LinkageError failed) {
            Log.w(TAG, "Touch lists unavailable: "
                    + failed.getClass().getSimpleName());
        }
    }

    /**
     * Climbs at most four parents to find the ancestor whose parent is the panel. For example, if
     * the list sits in a wrapper inside the panel, the first step moves to the wrapper and the
     * second returns it. It throws if the panel is not reached.
     */
    private View pane(ListView list) {
        View child = list;
        for (int i = 0; i < 4; i++) {
            if (child.getParent() == panel) return child;
            if (!(child.getParent() instanceof View)) break;
            child = (View) child.getParent();
        }
        throw new IllegalStateException("list parent");
    }

    /**
     * The tag is set before the listeners, so controlsFor can find the controller as soon as rows
     * are bound.
     */
    private void mount() {
        root.setTag(VIEW_TAG, this);
        root.addOnAttachStateChangeListener(this);
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // ready() throttles taps; the policy maps a video tap and the current panel visibility to
        // OPEN, CLOSE or another code.
        touchSurface.setOnClickListener(view -> {
            if (ready()) perform(MobileLivePolicy.action(MobileLivePolicy.VIDEO_TAP, visible()));
        });
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC10141C);
        background.setCornerRadius(dp(12));
        background.setStroke(dp(1), 0xFF343D4C);
        panel.setBackground(background);
        panel.setPadding(dp(4), dp(4), dp(4), dp(4));
        panel.setClipToOutline(true);
        divider.setBackgroundColor(0x243E4B5E);
        folders.setBackgroundColor(Color.TRANSPARENT);
        channels.setBackgroundColor(Color.TRANSPARENT);
        folderPane.setBackgroundColor(Color.TRANSPARENT);
        channelPane.setBackgroundColor(Color.TRANSPARENT);
        // rowHeight becomes the policy's value for the current height, density and font scale, and
        // textSize becomes 14 sp in pixels, for example 42 at scaledDensity 3. A failure keeps the
        // original style, and mounting continues.
        try {
            Class<?> owner = menu.getClass();
            Field heightField = owner.getField("rowHeight");
            Field textField = owner.getField("textSize");
            heightField.setAccessible(true);
            textField.setAccessible(true);
            float density = activity.getResources().getDisplayMetrics().density;
            float fontScale = activity.getResources().getConfiguration().fontScale;
            heightField.setInt(menu, MobileLivePolicy.rowHeight(
                    heightField.getInt(menu), density, fontScale));
            textField.setFloat(menu, activity.getResources().getDisplayMetrics()
                    .scaledDensity * 14f);
            enlargeSearch(folders);
            enlargeSearch(channels);
            folders.setVerticalScrollBarEnabled(true);
            channels.setVerticalScrollBarEnabled(true);
        } catch (Exception failed) {
            Log.w(TAG, "Original row style retained");
        }
        configureVideoDisplay();
        syncInfo();
        // Posted to run after the current message; by then the controller may be detached or the
        // activity finishing, so the state is checked again.
        root.post(() -> {
            if (dead || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // The flag is set before showing, so a second controller cannot queue another hint.
            if (touchHintShown) return;
            touchHintShown = true;
            Toast.makeText(activity, arabic()
                            ? "المس الفيديو لعرض القنوات أو إخفائها"
                            : "Tap the video to show or hide channels",
                    Toast.LENGTH_SHORT).show();
        });
        Log.i(TAG, "Attached: compact menu; 50/50 columns; long folder names marquee; right tools hidden");
    }

    /**
     * Reads the activity's public view and pendingIndex fields by name. The loop has no break, so
     * the last matching index wins: modes {0, 3, 4} give fill = 1. The player gets the default
     * mode, and resizeModeIndex is set to that index.
     */
    private void configureVideoDisplay() {
        try {
            Class<?> owner = activity.getClass();
            Object playerView = owner.getField("view").get(activity);
            int[] modes = (int[]) owner.getField("pendingIndex").get(activity);
            int fill = -1;
            // The default resize mode, 3, is the player's fill mode.
            for (int index = 0; index < modes.length; index++) {
                if (modes[index] == MobileLivePolicy.DEFAULT_VIDEO_RESIZE_MODE) {
                    fill = index;
                }
            }
            if (playerView == null || fill < 0) return;
            playerView.getClass().getMethod("setResizeMode", int.class)
                    .invoke(playerView, MobileLivePolicy.DEFAULT_VIDEO_RESIZE_MODE);
            owner.getField("resizeModeIndex").setInt(activity, fill);
            Log.i(TAG, "Live phone default: owner-selected FILL; applied once");
        } catch (Exception | LinkageError failed) {
            Log.w(TAG, "Original video display retained");
        }
    }

    /**
     * Returns null unless the row's context is an Activity whose content view has exactly one
     * child carrying a live controller tag.
     */
    private static MobileLiveControls controlsFor(LinearLayout row) {
        if (row == null || !(row.getContext() instanceof Activity)) return null;
        View content = ((Activity) row.getContext())
                .findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) return null;
        ViewGroup parent = (ViewGroup) content;
        if (parent.getChildCount() != 1) return null;
        Object tag = parent.getChildAt(0).getTag(VIEW_TAG);
        return tag instanceof MobileLiveControls && !((MobileLiveControls) tag).dead
                ? (MobileLiveControls) tag : null;
    }

    /**
     * Tags the row true only when the given adapter is the folder list's adapter. It must run
     * before styleRow, because an untagged row is styled as a channel row.
     */
    public static void markRow(LinearLayout row, Object adapter) {
        try {
            MobileLiveControls controls = controlsFor(row);
            if (controls != null) {
                row.setTag(FOLDER_TAG, controls.folders.getAdapter() == adapter);
            }
        } catch (RuntimeException | LinkageError failed) {
            Log.w(TAG, "Original row label retained");
        }
    }

    /**
     * Expects a number TextView, a logo view and a name TextView; any other shape keeps the row as
     * it is.
     */
    public static void styleRow(LinearLayout row) {
        if (row == null || !(row.getContext() instanceof Activity)) return;
        try {
            MobileLiveControls controls = controlsFor(row);
            if (controls == null || row.getChildCount() != 3
                    || !(row.getChildAt(0) instanceof TextView)
                    || !(row.getChildAt(2) instanceof TextView)) return;
            controls.compactRow(row);
        } catch (RuntimeException | LinkageError failed) {
            Log.w(TAG, "Original channel row retained");
        }
    }

    /**
     * Layout params are reassigned only when they differ, so rebinding a row already compacted
     * requests no new layout. Folder names are selected and marquee without limit (-1); channel
     * names end with an ellipsis.
     */
    private void compactRow(LinearLayout row) {
        row.setPadding(dp(6), 0, dp(6), 0);
        View number = row.getChildAt(0);
        View logo = row.getChildAt(1);
        ViewGroup.LayoutParams numberParams = number.getLayoutParams();
        if (numberParams.width != dp(26)) {
            numberParams.width = dp(26);
            number.setLayoutParams(numberParams);
        }
        ViewGroup.LayoutParams logoParams = logo.getLayoutParams();
        if (logoParams.width != dp(24) || logoParams.height != dp(24)) {
            logoParams.width = dp(24);
            logoParams.height = dp(24);
            logo.setLayoutParams(logoParams);
        }
        logo.setPadding(dp(2), dp(2), dp(2), dp(2));
        TextView name = (TextView) row.getChildAt(2);
        name.setPadding(dp(6), 0, 0, 0);
        name.setEllipsize(TextUtils.TruncateAt.END);
        boolean folder = Boolean.TRUE.equals(row.getTag(FOLDER_TAG));
        name.setSingleLine(true);
        name.setEllipsize(folder ? TextUtils.TruncateAt.MARQUEE
                : TextUtils.TruncateAt.END);
        name.setMarqueeRepeatLimit(folder ? -1 : 0);
        name.setSelected(folder);
    }

    /**
     * The first child of the list's parent is taken as the search hint when it is a TextView. Its
     * height is raised to at least 48 dp and never lowered.
     */
    private void enlargeSearch(ListView list) {
        if (!(list.getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) list.getParent();
        if (parent.getChildCount() == 0
                || !(parent.getChildAt(0) instanceof TextView)) return;
        View hint = parent.getChildAt(0);
        ViewGroup.LayoutParams params = hint.getLayoutParams();
        if (params.height < dp(48)) {
            params.height = dp(48);
            hint.setLayoutParams(params);
        }
    }

    /**
     * Rejects taps while dead, finishing or destroyed, and within 250 ms of the last accepted tap.
     * For example, with a tap accepted at 1000 ms, one at 1200 is rejected without resetting
     * lastAction, and one at 1260 is accepted.
     */
    private boolean ready() {
        if (dead || activity.isFinishing() || activity.isDestroyed()) return false;
        long now = SystemClock.uptimeMillis();
        if (lastAction != 0L && now - lastAction < 250L) return false;
        lastAction = now;
        return true;
    }

    private boolean visible() {
        return panel.getVisibility() == View.VISIBLE;
    }

    /**
     * Only the first configured locale decides the hint language.
     */
    private boolean arabic() {
        return "ar".equals(activity.getResources().getConfiguration()
                .getLocales().get(0).getLanguage());
    }

    /**
     * Rounds to the nearest pixel: 12 dp at density 2.75 gives 33.
     */
    private int dp(float value) {
        return Math.round(value * activity.getResources().getDisplayMetrics()
                .density);
    }

    private void failed(Throwable error) {
        Log.w(TAG, "Touch action failed: " + error.getClass().getSimpleName());
    }

    /**
     * OPEN calls openMenu(false) and CLOSE calls closeMenu(); other codes only resync the info
     * bar. Invocation errors are logged and not rethrown.
     */
    private void perform(int action) {
        try {
            if (action == MobileLivePolicy.OPEN) showMethod.invoke(menu, false);
            else if (action == MobileLivePolicy.CLOSE) hideMethod.invoke(menu);
            syncInfo();
        } catch (Exception | LinkageError error) {
            failed(error);
        }
    }

    /**
     * The action row is hidden on every call. The info bar is hidden while the panel is visible
     * and made visible again only after this method hid it.
     */
    private void syncInfo() {
        if (actions.getVisibility() != View.GONE) {
            actions.setVisibility(View.GONE);
        }
        if (visible()) {
            infoSuppressed = true;
            if (info.getVisibility() != View.GONE) {
                info.setVisibility(View.GONE);
            }
        } else if (infoSuppressed) {
            infoSuppressed = false;
            info.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets a fixed size with weight 0, so the policy's widths replace any weight sharing.
     * Unchanged params are left alone, because this runs inside onGlobalLayout and setLayoutParams
     * would start another pass.
     */
    private void column(View view, int width, int height) {
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) view.getLayoutParams();
        if (params.width == width && params.height == height
                && params.weight == 0f) return;
        params.width = width;
        params.height = height;
        params.weight = 0f;
        view.setLayoutParams(params);
    }

    @Override
    public void onGlobalLayout() {
        // Every pass first resyncs the info bar, even before the root has a size.
        if (dead) return;
        try {
            syncInfo();
            int width = root.getWidth(), height = root.getHeight();
            // The root is not measured yet, so there is nothing to fit.
            if (width <= 0 || height <= 0) return;
            WindowInsets insets = root.getRootWindowInsets();
            int left = 0, right = 0, top = 0, bottom = 0;
            if (insets != null) {
                left = insets.getSystemWindowInsetLeft();
                right = insets.getSystemWindowInsetRight();
                top = insets.getSystemWindowInsetTop();
                bottom = insets.getSystemWindowInsetBottom();
                // On API 28 and later each side uses the larger of the system inset and the
                // cutout's safe inset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout != null) {
                        left = Math.max(left, cutout.getSafeInsetLeft());
                        right = Math.max(right, cutout.getSafeInsetRight());
                        top = Math.max(top, cutout.getSafeInsetTop());
                        bottom = Math.max(bottom, cutout.getSafeInsetBottom());
                    }
                }
            }
            // The policy derives the panel rectangle and column widths from the root size, the
            // insets, the density and the measured width of the action row.
            MobileLivePolicy.Layout layout = MobileLivePolicy.layout(width, height,
                    left, top, right, bottom, activity.getResources()
                            .getDisplayMetrics().density, actions.getMeasuredWidth());
            FrameLayout.LayoutParams panelParams =
                    (FrameLayout.LayoutParams) panel.getLayoutParams();
            // setLayoutParams triggers another layout pass and so another call here; comparing
            // first lets that cycle settle.
            if (panelParams.width != layout.width
                    || panelParams.height != layout.height
                    || panelParams.topMargin != layout.top
                    || panelParams.leftMargin != layout.left) {
                panelParams.width = layout.width;
                panelParams.height = layout.height;
                panelParams.topMargin = layout.top;
                panelParams.leftMargin = layout.left;
                panelParams.gravity = Gravity.TOP | Gravity.LEFT;
                panel.setLayoutParams(panelParams);
            }
            column(folderPane, layout.folders, ViewGroup.LayoutParams.MATCH_PARENT);
            column(divider, layout.gap, ViewGroup.LayoutParams.MATCH_PARENT);
            column(channelPane, layout.channels, ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout.LayoutParams actionParams =
                    (FrameLayout.LayoutParams) actions.getLayoutParams();
            // Keeps the action row 8 dp plus the right inset away from the right edge.
            int actionRight = dp(8) + right;
            if (actionParams.rightMargin != actionRight) {
                actionParams.rightMargin = actionRight;
                actions.setLayoutParams(actionParams);
            }
        } catch (RuntimeException | LinkageError error) {
            failed(error);
            detach();
        }
    }

    @Override public void onViewAttachedToWindow(View view) { }

    /**
     * When the root leaves its window, the controller stops and unregisters itself.
     */
    @Override
    public void onViewDetachedFromWindow(View view) {
        detach();
    }

    /**
     * Idempotent through dead. A ViewTreeObserver that is no longer alive throws on removal, so it
     * is checked first. Clearing the tag lets attach() mount again and hides this controller from
     * controlsFor.
     */
    private void detach() {
        if (dead) return;
        dead = true;
        ViewTreeObserver observer = root.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this);
        }
        root.removeOnAttachStateChangeListener(this);
        root.setTag(VIEW_TAG, null);
    }
}
