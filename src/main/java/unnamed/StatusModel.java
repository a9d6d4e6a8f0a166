/*
 * An immutable pair of byte counts: the current usage in the first field and the limit in the
 * second.
 */
package unnamed;

/** The event store's size: bytes in use and the most it may hold. */
public final class StatusModel {
    public final long currentCacheBytes;
    public final long maxCacheBytes;

    public StatusModel(long currentCacheBytes, long maxCacheBytes) {
        this.currentCacheBytes = currentCacheBytes;
        this.maxCacheBytes = maxCacheBytes;
    }
}
