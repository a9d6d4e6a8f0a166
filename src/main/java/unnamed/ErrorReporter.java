/*
 * Every method always throws, so a failed check ends at the call. They differ only in which
 * unchecked exception type carries the message.
 */
package unnamed;

/** Throws the exception that a failed check calls for, with its message. */
public final class ErrorReporter {
    private ErrorReporter() {}

    public static void report(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * Throws the same exception type as report.
     */
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void reportIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    /**
     * Gives a null-reference failure a message chosen by the caller.
     */
    public static void reportNullPointer(String message) {
        throw new NullPointerException(message);
    }
}
