package unnamed;

/**
 * How often and how soon a failed stream is loaded again: attempt n (from 0) waits
 * baseDelayMs * 2^n, capped at maxDelayMs, and after maxAttempts attempts the policy gives up.
 */
public final class ReconnectPolicy {
    /** Five attempts after 1, 2, 4, 8 and 8 seconds. */
    public static final ReconnectPolicy DEFAULT = new ReconnectPolicy(5, 1000L, 8000L);

    public final int maxAttempts;
    public final long baseDelayMs;
    public final long maxDelayMs;

    public ReconnectPolicy(int maxAttempts, long baseDelayMs, long maxDelayMs) {
        this.maxAttempts = maxAttempts;
        this.baseDelayMs = baseDelayMs;
        this.maxDelayMs = maxDelayMs;
    }

    /** The wait before attempt number attempt (from 0), or -1 once the attempts are used up. */
    public long delayMs(int attempt) {
        if (attempt >= maxAttempts) return -1L;
        return Math.min(maxDelayMs, baseDelayMs << Math.min(attempt, 20));
    }
}
