package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Consumer;

public final class f implements Consumer {
    public final int j;
    public final PreCacheHelper.DownloadCallback k;
    public final Object l;

    public f(PreCacheHelper.DownloadCallback downloadCallback, Object obj, int i) {
        this.j = i;
        this.k = downloadCallback;
        this.l = obj;
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        int i = this.j;
        Object obj2 = this.l;
        PreCacheHelper.DownloadCallback downloadCallback = this.k;
        // l is cast by branch: a MediaItem when j is 0, a Task otherwise. The constructor takes
        // any Object, so a mismatch only fails here with ClassCastException.
        switch (i) {
            case 0:
                PreCacheHelper.DownloadCallback.a(downloadCallback, (MediaItem) obj2, (PreCacheHelper.Listener) obj);
                return;
            default:
                PreCacheHelper.DownloadCallback.e(downloadCallback, (PreCacheHelper.Task) obj2, (PreCacheHelper.Listener) obj);
                return;
        }
    }
}
