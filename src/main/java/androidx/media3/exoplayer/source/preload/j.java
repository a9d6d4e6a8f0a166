package androidx.media3.exoplayer.source.preload;

import androidx.media3.exoplayer.source.MediaPeriod;

/**
 * Hands the stored MediaPeriod to the callback: c when j is 0, a for anything else. Neither field
 * is checked for null here.
 */
public final class j implements Runnable {
    public final int j;
    public final PreloadMediaSource.PreloadMediaPeriodCallback k;
    public final MediaPeriod l;

    public j(PreloadMediaSource.PreloadMediaPeriodCallback preloadMediaPeriodCallback, MediaPeriod mediaPeriod, int i) {
        this.j = i;
        this.k = preloadMediaPeriodCallback;
        this.l = mediaPeriod;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.j;
        MediaPeriod mediaPeriod = this.l;
        PreloadMediaSource.PreloadMediaPeriodCallback preloadMediaPeriodCallback = this.k;
        switch (i) {
            case 0:
                PreloadMediaSource.PreloadMediaPeriodCallback.c(preloadMediaPeriodCallback, mediaPeriod);
                return;
            default:
                PreloadMediaSource.PreloadMediaPeriodCallback.a(preloadMediaPeriodCallback, mediaPeriod);
                return;
        }
    }
}
