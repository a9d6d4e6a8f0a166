/*
 * A checked exception carrying only a message; callers must declare or catch it.
 */
package unnamed;

/** Raised, in strict mode, by a value check that failed; its message names the value. */
public final class StrictCheckException extends Exception {
    public StrictCheckException(String message) {
        super(message);
    }
}
