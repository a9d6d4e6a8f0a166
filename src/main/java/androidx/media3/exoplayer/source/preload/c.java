package androidx.media3.exoplayer.source.preload;

import unnamed.Filter;

public final class c implements Filter {
    public final int j;

    public c(int i) {
        this.j = i;
    }

    @Override // unnamed.Filter
    public final boolean apply(Object obj) {
        int i = this.j;
        DefaultPreloadManager.PreloadStatus preloadStatus = (DefaultPreloadManager.PreloadStatus) obj;
        // Only 0 selects g; every other value selects a. A non-PreloadStatus argument throws
        // ClassCastException at the cast.
        switch (i) {
            case 0:
                return DefaultPreloadManager.PreloadMediaSourceControl.g(preloadStatus);
            default:
                return DefaultPreloadManager.PreloadMediaSourceControl.a(preloadStatus);
        }
    }
}
