/*
 * Uses a generation counter to guard delayed work. Each start or cancel increments generation, and
 * a scheduled end action runs only if no increment happened in the meantime.
 */
package unnamed;

/**
 * Holds the commentary player back for the set delay: startAfter runs the first action at once
 * and the second after the delay through the scheduler; cancelAll drops what is still waiting.
 */
public final class CallbackGroup {
    public final ActionHandler scheduler;
    public final ValueSupplier onStart;
    public final ValueSupplier onEnd;
    public int generation;

    public CallbackGroup(ActionHandler scheduler, ValueSupplier onStart, ValueSupplier onEnd) {
        this.scheduler = scheduler;
        this.onStart = onStart;
        this.onEnd = onEnd;
    }

    public void startAfter(double seconds) {
        // Incrementing first makes any earlier pending end action stale, so only the latest
        // start's end can run.
        cancelAll();
        final int expected = generation;
        onStart.get();
        // The delay is truncated to milliseconds: 1.5 seconds gives 1500, and 0.0004 gives 0.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                if (generation == expected) onEnd.get();
            }
        }, (long) (seconds * 1000.0d));
    }

    public void cancelAll() {
        generation++;
    }
}
