/*
 * Holds the registry's shared fallback encoder, a bounded blocking wait on a task, and NaN-checked
 * rounding. These members share no state.
 */
package unnamed;

/** Number rounding and small shared helpers. */
public final class FloatMath {
    private FloatMath() {}

    /** The encoder TypeRegistry's registry uses for a value of a class it has no handler for. */
    public static final FallbackHandler FALLBACK = new FallbackHandler();

    /**
     * Waits at most `seconds` for a TaskImpl's outcome: its result, or ExecutionException with its
     * failure, CancellationException when canceled, TimeoutException when it is still running.
     */
    public static Object await(PendingTask task, long seconds)
            throws java.util.concurrent.ExecutionException, InterruptedException, java.util.concurrent.TimeoutException {
        // Only TaskImpl is supported. Any other PendingTask fails here with ClassCastException.
        TaskImpl impl = (TaskImpl) task;
        long deadline = System.nanoTime() + java.util.concurrent.TimeUnit.SECONDS.toNanos(seconds);
        // The loop rechecks complete after every wakeup and recomputes the time left from one
        // fixed deadline. A 5-second wait therefore stays 5 seconds in total, however often it
        // wakes.
        synchronized (impl.lock) {
            while (!impl.complete) {
                long left = deadline - System.nanoTime();
                if (left <= 0) throw new java.util.concurrent.TimeoutException("Timed out waiting for Task");
                java.util.concurrent.TimeUnit.NANOSECONDS.timedWait(impl.lock, left);
            }
            // Cancellation is checked before failure, so a canceled task never reports its
            // exception.
            if (impl.canceled) throw new java.util.concurrent.CancellationException("Task is already canceled");
            if (impl.exception != null) throw new java.util.concurrent.ExecutionException(impl.exception);
            return impl.result;
        }
    }

    /** Rounds half up to the nearest int; NaN cannot be rounded. */
    public static int roundToInt(float value) {
        if (Float.isNaN(value)) throw new IllegalArgumentException("Cannot round NaN value.");
        // Ties round up: 2.5f gives 3 and -2.5f gives -2. Infinities clamp to the int range.
        return Math.round(value);
    }
}
