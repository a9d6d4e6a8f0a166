package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.util.Consumer;

public final class g implements Runnable {
    public final int j;
    public final PreCacheHelper.DownloadCallback k;
    public final Object l;

    public g(PreCacheHelper.DownloadCallback downloadCallback, Object obj, int i) {
        this.j = i;
        this.k = downloadCallback;
        this.l = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.j;
        Object obj = this.l;
        PreCacheHelper.DownloadCallback downloadCallback = this.k;
        // l must be a Task for 0 and 1 and a Consumer otherwise. A mismatched pair is not caught
        // at construction, only when run executes.
        switch (i) {
            case 0:
                PreCacheHelper.DownloadCallback.d(downloadCallback, (PreCacheHelper.Task) obj);
                return;
            case 1:
                PreCacheHelper.DownloadCallback.g(downloadCallback, (PreCacheHelper.Task) obj);
                return;
            default:
                PreCacheHelper.DownloadCallback.b(downloadCallback, (Consumer) obj);
                return;
        }
    }
}
