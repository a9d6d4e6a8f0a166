/*
 * Packs the arguments of one of two analytics callbacks so a ListenerSet can deliver them to each
 * registered listener later; invoke replays the stored event time, window index, position and byte
 * count into whichever callback the type picks.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

/**
 * Listener event holding captured arguments. Type 0 reports an audio underrun and any other type a
 * bandwidth estimate, with the listener cast to AnalyticsListener.
 */
public final class AnalyticsEventInvoker implements ListenerSet.Event {
    /**
     * Only 0 is checked; every other value takes the bandwidth path.
     */
    public final int type;
    public final long bytesLoaded;
    public final AnalyticsListener.EventTime eventTime;
    public final long positionMs;
    public final int windowIndex;

    public AnalyticsEventInvoker(AnalyticsListener.EventTime eventTime, int windowIndex, long positionMs, long bytesLoaded, int type) {
        this.type = type;
        this.eventTime = eventTime;
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
        this.bytesLoaded = bytesLoaded;
    }

    @Override
    public final void invoke(Object listener) {
        switch (this.type) {
            // Both callbacks receive the same four stored values, in the same order.
            case 0:
                ((AnalyticsListener) listener).onAudioUnderrun(this.eventTime, this.windowIndex, this.positionMs, this.bytesLoaded);
                return;
            default:
                ((AnalyticsListener) listener).onBandwidthEstimate(this.eventTime, this.windowIndex, this.positionMs, this.bytesLoaded);
                return;
        }
    }
}
