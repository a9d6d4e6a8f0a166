/*
 * Holds one task's outcome behind a public monitor object; the first trySetResult or
 * trySetException wins, and later calls return false.
 */
package unnamed;

/**
 * The task whose outcome a TaskSource sets once. Readers take `lock` and read `complete`, then
 * `canceled`, `exception` or `result`; waiters on `lock` are woken when the outcome is set.
 */
public final class TaskImpl extends PendingTask {
    public final Object lock = new Object();
    public boolean complete;
    public boolean canceled;
    public Exception exception;
    public Object result;

    /** Sets the result; false when the task already has an outcome. */
    public boolean trySetResult(Object value) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            // complete is set in the same locked block as the outcome, so a reader holding lock
            // never sees complete without its value.
            complete = true;
            result = value;
            // Wakes the threads blocked in lock.wait() so that they check complete again.
            lock.notifyAll();
        }
        return true;
    }

    /** Sets the failure; false when the task already has an outcome. */
    public boolean trySetException(Exception error) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            exception = error;
            lock.notifyAll();
        }
        return true;
    }
}
