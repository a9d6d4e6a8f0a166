/*
 * Creates a plain thread for each request and names it from a counter shared by the factory.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

/** Makes the asset loader's worker threads, named "flutter-worker-N" in the order they start. */
public final class NamedThreadFactory implements ThreadFactory {
    public int threadCount;

    @Override
    public synchronized Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        // The post-increment runs under the method's lock, so each thread gets a distinct number
        // starting at 0, even when several callers ask at once.
        thread.setName("flutter-worker-" + threadCount++);
        return thread;
    }
}
