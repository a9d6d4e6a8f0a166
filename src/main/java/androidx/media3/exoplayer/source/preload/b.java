package androidx.media3.exoplayer.source.preload;

import unnamed.Filter;

/**
 * One class stands for seven predicates: j selects which helper runs, and k is always passed as
 * its first argument.
 */
public final class b implements Filter {
    public final int j;
    public final DefaultPreloadManager.PreloadStatus k;

    public b(DefaultPreloadManager.PreloadStatus preloadStatus, int i) {
        this.j = i;
        this.k = preloadStatus;
    }

    @Override // unnamed.Filter
    public final boolean apply(Object obj) {
        int i = this.j;
        DefaultPreloadManager.PreloadStatus preloadStatus = this.k;
        // The cast runs before the switch, so a non-PreloadStatus argument throws
        // ClassCastException in every mode.
        DefaultPreloadManager.PreloadStatus preloadStatus2 = (DefaultPreloadManager.PreloadStatus) obj;
        // Values 0 to 5 map to fixed helpers, and every other value of j falls through to f.
        switch (i) {
            case 0:
                return DefaultPreloadManager.PreCacheHelperListener.c(preloadStatus, preloadStatus2);
            case 1:
                return DefaultPreloadManager.PreCacheHelperListener.b(preloadStatus, preloadStatus2);
            case 2:
                return DefaultPreloadManager.PreCacheHelperListener.a(preloadStatus, preloadStatus2);
            case 3:
                return DefaultPreloadManager.PreloadMediaSourceControl.c(preloadStatus, preloadStatus2);
            case 4:
                return DefaultPreloadManager.PreloadMediaSourceControl.d(preloadStatus, preloadStatus2);
            case 5:
                return DefaultPreloadManager.PreloadMediaSourceControl.b(preloadStatus, preloadStatus2);
            default:
                return DefaultPreloadManager.PreloadMediaSourceControl.f(preloadStatus, preloadStatus2);
        }
    }
}
