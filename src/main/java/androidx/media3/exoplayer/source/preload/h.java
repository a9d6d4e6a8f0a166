package androidx.media3.exoplayer.source.preload;

public final class h implements Runnable {
    public final int j;
    public final PreCacheHelper.ReleasableExecutorSupplier k;

    public h(PreCacheHelper.ReleasableExecutorSupplier releasableExecutorSupplier, int i) {
        this.j = i;
        this.k = releasableExecutorSupplier;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.j;
        PreCacheHelper.ReleasableExecutorSupplier releasableExecutorSupplier = this.k;
        // 0 runs b and any other value runs a on the same supplier. j is final, so each instance
        // always does the same one.
        switch (i) {
            case 0:
                PreCacheHelper.ReleasableExecutorSupplier.b(releasableExecutorSupplier);
                return;
            default:
                PreCacheHelper.ReleasableExecutorSupplier.a(releasableExecutorSupplier);
                return;
        }
    }
}
