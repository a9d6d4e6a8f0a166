/*
 * Matches the display's refresh rate to a content frame rate through the activity window's
 * preferred display mode. setRefreshRate snaps the rate to the nearest standard rate and keeps the
 * modes at the current resolution whose rate is a whole multiple of it. It applies the first of
 * them after sorting and saves the window's original preference on its first change.
 * restoreDisplayMode writes that preference back and forgets it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DisplayModeSwitcher {
    /**
     * Eight entries; the search loop indexes 0 to 7 directly, so it depends on this length.
     */
    public static final float[] REFRESH_RATES = {23.976f, 24.0f, 25.0f, 29.97f, 30.0f, 50.0f, 59.94f, 60.0f};

    public final ExoPlayer player;
    public final Handler handler;
    public final Activity activity;
    public final Object lock;
    public Integer savedModeId;

    public DisplayModeSwitcher(Context context, ExoPlayer player) {
        // getClass throws NullPointerException at once for a null argument.
        context.getClass();
        player.getClass();

        this.player = player;

        // Resolve activity from context
        IndexedLambda step = new IndexedLambda(1);
        // The first element of a filtered sequence seeded with the context, cast to Activity; if
        // there is none, activity stays null and neither public method touches a window.
        GeneratedSequence contexts = new GeneratedSequence(new ValueLambda(3, context), step, 1);
        FilteredSequence activities = new FilteredSequence(1, contexts);
        FilteredIterator iterator = new FilteredIterator(activities);
        Activity foundActivity = (Activity) (!iterator.hasNext() ? null : iterator.next());
        this.activity = foundActivity;

        this.handler = new Handler(Looper.getMainLooper());
        this.lock = new Object();
    }

    public final void setRefreshRate(float refreshRate) {
        Activity activity = this.activity;

        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Find nearest standard rate
        Float nearestStandard = null;
        float minDiff = Float.MAX_VALUE;

        for (int i = 0; i <= 7; i++) {
            float rate = REFRESH_RATES[i];
            float diff = Math.abs(rate - refreshRate);

            // Strict comparison keeps the earlier entry on a tie: 24.5 is 0.5 from both 24.0 and
            // 25.0, so 24.0 wins.
            if (nearestStandard == null || Float.compare(minDiff, diff) > 0) {
                nearestStandard = rate;
                minDiff = diff;
            }
        }

        float standardRate = nearestStandard;

        float deviation = Math.abs(standardRate - refreshRate);
        // 26.0 snaps to 25.0 with 1.0/25.0 = 0.04 and passes; 40.0 snaps to 30.0 with 0.33 and
        // returns.
        boolean withinTolerance = (deviation / standardRate) < 0.06f;

        if (!withinTolerance) {
            return;
        }

        // Get current display
        Display display;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display = activity.getDisplay();
        } else {
            display = activity.getWindowManager().getDefaultDisplay();
        }
        if (display == null) {
            return;
        }

        Display.Mode currentMode = display.getMode();
        float currentRate = currentMode.getRefreshRate();
        float ratio = currentRate / standardRate;

        // If already matching, don't switch
        if (FloatMath.roundToInt(ratio) >= 1 && Math.abs(ratio - FloatMath.roundToInt(ratio)) < 0.01f) {
            return;
        }

        Display.Mode[] modes = display.getSupportedModes();
        modes.getClass();
        ArrayList<Display.Mode> validModes = new ArrayList<>();

        // For 24.0 with 48, 60 and 120 Hz modes at the current size, 48 and 120 pass (ratios 2 and
        // 5) and 60 fails (2.5).
        for (Display.Mode mode : modes) {
            if (mode.getPhysicalWidth()  != currentMode.getPhysicalWidth() || mode.getPhysicalHeight() != currentMode.getPhysicalHeight()) {
                continue;
            }

            float modeRate = mode.getRefreshRate();
            float modeRatio = modeRate / standardRate;
            boolean isIntegerMultiple = FloatMath.roundToInt(modeRatio) >= 1
                    && Math.abs(modeRatio - FloatMath.roundToInt(modeRatio)) < 0.01f;
            if (isIntegerMultiple) {
                validModes.add(mode);
            }
        }

        // Order the candidate modes and take the first
        ResultCallback[] selectors = {new IndexedLambda(2), new RateDistanceSelector(standardRate)};
        ChainedComparator comparator = new ChainedComparator(selectors);
        List sortedModes;
        if (validModes.size() <= 1) {
            sortedModes = CollectionUtil.toList(validModes);
        } else {
            Object[] modeArray = validModes.toArray(new Object[0]);
            modeArray.getClass();
            if (modeArray.length > 1) {
                Arrays.sort(modeArray, comparator);
            }
            sortedModes = Arrays.asList(modeArray);
            sortedModes.getClass();
        }

        Display.Mode bestMode = (Display.Mode) (!sortedModes.isEmpty() ? sortedModes.get(0) : null);

        if (bestMode == null) {
            return;
        }

        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();

        // Recorded once, so later calls keep the preference from before the first switch.
        if (this.savedModeId == null) {
            this.savedModeId = layoutParams.preferredDisplayModeId;
        }

        if (layoutParams.preferredDisplayModeId == bestMode.getModeId()) {
            return;
        }

        layoutParams.preferredDisplayModeId = bestMode.getModeId();
        activity.getWindow().setAttributes(layoutParams);
    }

    public final void restoreDisplayMode() {
        // Drops pending callbacks and messages posted with lock as token, even when nothing is
        // restored.
        this.handler.removeCallbacksAndMessages(this.lock);

        if (this.activity == null) {
            return;
        }

        Integer savedId = this.savedModeId;
        if (savedId == null) {
            return;
        }

        // Cleared so a second restore does nothing and the next switch records the preference
        // afresh.
        this.savedModeId = null;

        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.preferredDisplayModeId = savedId;
        activity.getWindow().setAttributes(layoutParams);
    }
}
