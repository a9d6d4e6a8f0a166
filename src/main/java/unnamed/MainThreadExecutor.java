/*
 * Hands every task to a handler bound to the main looper, so tasks run later on the main thread in
 * the order posted.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs each task on the main thread, posted to its looper. */
public final class MainThreadExecutor implements Executor {
    public static final MainThreadExecutor INSTANCE = new MainThreadExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {}

    @Override
    public void execute(Runnable task) {
        handler.post(task);
    }
}
