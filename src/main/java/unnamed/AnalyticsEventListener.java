/*
 * Implements three AnalyticsListener callbacks, and each writes a line to the screen's event log
 * through note, which also stamps when the last event happened. A video format change also passes
 * the frame rate to the display mode switcher, which the screen supplies through getValue. Format
 * reports an unknown rate as -1, so the positive check skips it.
 */
package unnamed;

import android.os.SystemClock;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import com.syrotec.app.Player4KActivity;

import java.io.IOException;

/**
 * The main player's analytics: a new video format asks the display for a matching refresh rate
 * (DisplayModeSwitcher), and load errors and dropped frames go to the screen's event log.
 */
public final class AnalyticsEventListener implements AnalyticsListener {
    public final Player4KActivity activity;

    public AnalyticsEventListener(Player4KActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation evaluation) {
        note("video " + format.width + "x" + format.height + " " + format.frameRate + "fps");
        if (format.frameRate > 0f) ((DisplayModeSwitcher) activity.displayModeSwitcher.getValue()).setRefreshRate(format.frameRate);
    }

    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
            IOException error, boolean wasCanceled) {
        // wasCanceled is not recorded, so canceled and failed loads are logged alike.
        note("load error " + error.getClass().getSimpleName() + " " + loadEventInfo.uri);
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        note("dropped " + droppedFrames + " frames in " + elapsedMs + " ms");
    }

    private void note(String event) {
        // Uptime, not wall time, so the stamp does not move when the clock is changed.
        activity.lastEventTimeMs = SystemClock.uptimeMillis();
        activity.eventLog.add(event);
    }
}
