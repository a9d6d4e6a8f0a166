package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.util.Consumer;

import java.io.IOException;

/**
 * Passes the stored IOException and callback on to a listener; j picks c for 0 and f for anything
 * else.
 */
public final class e implements Consumer {
    public final int j;
    public final PreCacheHelper.DownloadCallback k;
    public final IOException l;

    public e(PreCacheHelper.DownloadCallback downloadCallback, IOException iOException, int i) {
        this.j = i;
        this.k = downloadCallback;
        this.l = iOException;
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        int i = this.j;
        IOException iOException = this.l;
        PreCacheHelper.DownloadCallback downloadCallback = this.k;
        // The cast runs before the switch, so a non-Listener argument fails in both modes.
        PreCacheHelper.Listener listener = (PreCacheHelper.Listener) obj;
        switch (i) {
            case 0:
                PreCacheHelper.DownloadCallback.c(downloadCallback, iOException, listener);
                return;
            default:
                PreCacheHelper.DownloadCallback.f(downloadCallback, iOException, listener);
                return;
        }
    }
}
