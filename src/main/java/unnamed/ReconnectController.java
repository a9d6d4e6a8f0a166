package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Objects;

/**
 * Reconnects a failed stream: start arms it for a URL (an error on another URL starts it too);
 * each error schedules one reload by its policy (reported to the status handler) and, once the
 * policy gives up, runs giveUp instead and stays inactive. Bumping generation (and clearing
 * pendingTask) invalidates a scheduled reload.
 */
public final class ReconnectController {
    public final ReconnectPolicy policy;
    public final ActionHandler reload;
    public final StatusHandler status;
    public final ValueSupplier giveUp;
    public boolean active;
    public int generation;
    public Runnable pendingTask;
    public String url;
    /** Reloads made since the stream last played. */
    public int attempts;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ReconnectController(ReconnectPolicy policy, ActionHandler reload, StatusHandler status,
            ValueSupplier giveUp, boolean active) {
        this.policy = policy;
        this.reload = reload;
        this.status = status;
        this.giveUp = giveUp;
        this.active = active;
    }

    /** Arms the controller for url with no attempts made; a reload still scheduled is dropped. */
    public void start(String url) {
        generation++;
        pendingTask = null;
        this.url = url;
        attempts = 0;
        active = true;
    }

    /** Handles a failure of url's stream: schedules the next reload, or gives up. */
    public void onError(String url) {
        if (url == null) return;
        if (!Objects.equals(url, this.url)) start(url);
        // Once given up or stopped, the stream is left alone until it is started again; and one
        // reload at a time: errors reported while it waits change nothing.
        if (!active || pendingTask != null) return;
        long delay = policy.delayMs(attempts);
        if (delay < 0L) {
            active = false;
            giveUp.get();
            return;
        }
        attempts++;
        status.reconnecting(attempts, policy.maxAttempts);
        final int expected = generation;
        final String target = url;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (generation != expected || pendingTask != this) return;
                pendingTask = null;
                reload.retry(target);
            }
        };
        pendingTask = task;
        handler.postDelayed(task, delay);
    }
}
