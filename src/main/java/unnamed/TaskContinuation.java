/*
 * A single-method callback that maps a completed PendingTask to a result object.
 */
package unnamed;

/** Turns a finished registration task into its result: the registration id (MultiServiceRegistrar). */
public interface TaskContinuation {
    Object parseRegistrationResult(PendingTask task);
}
