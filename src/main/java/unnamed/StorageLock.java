/*
 * Hands out one ReentrantLock per package and file name from a static map; every StorageLock built
 * with the same name shares it.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The process-wide lock of one secure storage preferences file: plugin instances on different
 * threads (the UI's and ActivationStorage's) install that file's preferences one at a time.
 */
public final class StorageLock {
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();
    private final ReentrantLock lock;

    public StorageLock(android.content.Context context, String name) {
        // computeIfAbsent on the ConcurrentHashMap is atomic, so racing constructors get the same
        // lock. Entries are never removed. The same thread may lock again, and each lock needs one
        // unlock.
        lock = LOCKS.computeIfAbsent(context.getPackageName() + ":" + name, ignored -> new ReentrantLock());
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }
}
