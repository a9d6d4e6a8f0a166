/*
 * Provides stateless rules for the mobile live overlay: which action a request becomes, whether
 * the controls are enabled, and pixel sizes for rows, the menu and the panel layout. Each method
 * depends only on its arguments. Sizes are derived from dp values multiplied by density and
 * clamped so that no result falls below 1.
 */
package com.veltavia.syrotec;

public final class MobileLivePolicy {
    /**
     * `BACK` shares the value of `EXIT` and `VIDEO_TAP` shares the value of `OPEN`, so `action`
     * treats each pair the same way.
     */
    public static final int OPEN = 1, CLOSE = 2, EXIT = 3, BACK = 3, VIDEO_TAP = 1;
    public static final int DEFAULT_VIDEO_RESIZE_MODE = 3;
    private MobileLivePolicy() {}

    public static boolean staticChannelSwitch(boolean overlayMode, String action) {
        // The literal comes first, so a null action yields false.
        return overlayMode && "pick".equals(action);
    }

    public static int rowHeight(int current, float density, float scale) {
        // Scale is clamped to 1..2; e.g. scale 1.5 and density 2 give max(48, 48)·2 = 96, and a
        // larger current height is kept.
        float bounded = Math.max(1f, Math.min(scale, 2f));
        int desired = Math.round(Math.max(48f, bounded * 32f) * density);
        return Math.max(current, desired);
    }

    public static int menuHeight(int viewport, int top, int bottom, int horizontal) {
        // A negative horizontal value counts as 0; e.g. 1000−100−50−30 = 820.
        return Math.max(1, viewport - top - bottom - Math.max(0, horizontal));
    }

    public static final class Layout {
        public final int left, top, width, height, folders, channels, gap, rail;
        Layout(int left, int top, int w, int h, int folders, int channels, int gap, int rail) {
            this.left = left; this.top = top; this.width = w; this.height = h;
            this.folders = folders; this.channels = channels; this.gap = gap; this.rail = rail;
        }
    }

    public static Layout layout(int viewportW, int viewportH, int safeL, int safeT, int safeR, int safeB, float density, int interactiveRail) {
        int gap = Math.max(1, Math.round(8f * density));
        int internalGap = Math.max(1, Math.round(4f * density));
        int divider = Math.max(1, Math.round(6f * density));
        int safeW = Math.max(1, viewportW - safeL - safeR), safeH = Math.max(1, viewportH - safeT - safeB);
        boolean landscape = safeW >= safeH;
        // Uses 54% of the safe width in landscape and 88% in portrait, capped at 520dp.
        int utilityWidth = Math.max(1, Math.min(Math.round(520f * density), Math.round(safeW * (landscape ? .54f : .88f))));
        int visualRail = Math.max(1, safeW / 3);
        // Reserves the interactive rail plus a gap on each side, at least 64dp; no more than a
        // third of the safe width is held back.
        int rail = Math.max(Math.round(64f * density), interactiveRail + gap * 2);
        int visual = Math.min(visualRail, rail);
        int widthCap = Math.max(1, safeW - visual - gap * 2);
        int width = Math.min(utilityWidth, widthCap);
        // Width left over beyond the panel and its two gaps; it is returned as `rail`, while `gap`
        // receives the divider.
        int residual = Math.max(1, safeW - width - gap * 2);
        // Height is capped at 560dp, at the safe height minus two gaps, and at 86% of the safe
        // height.
        int height = Math.max(1, Math.min(Math.round(560f * density), Math.min(safeH - gap * 2, Math.round(safeH * .86f))));
        int contentW = Math.max(2, width - internalGap * 2 - divider);
        // Folders take half the content width up to 320dp; channels take the rest.
        int folders = Math.max(1, Math.min(Math.round(320f * density), Math.round(contentW * .50f)));
        int channels = Math.max(1, contentW - folders);
        // The panel sits one gap in from the safe left edge and is centred vertically in the safe
        // area.
        return new Layout(safeL + gap, safeT + (safeH - height) / 2, width, height, folders, channels, divider, residual);
    }

    public static int action(int request, boolean overlayOpen) {
        // `OPEN` toggles, and `EXIT` closes an open overlay instead of exiting; any other request
        // gives 0.
        if (request == OPEN) return overlayOpen ? CLOSE : OPEN;
        if (request == EXIT) return overlayOpen ? CLOSE : EXIT;
        return 0;
    }
    public static boolean enabled(boolean touchscreen, boolean tvMode, boolean tvFeature, boolean leanbackFeature, boolean playerReady) {
        // Enabled only on touch devices with a ready player and no TV mode or TV/leanback feature.
        return touchscreen && playerReady && !tvMode && !tvFeature && !leanbackFeature;
    }
}
