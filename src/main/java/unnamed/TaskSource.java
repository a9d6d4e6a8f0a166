/*
 * A producer wrapper that turns a second completion of its task into an IllegalStateException
 * instead of a silent false.
 */
package unnamed;

/** The producer's side of a TaskImpl: the work sets its result or its failure once. */
public final class TaskSource {
    public final TaskImpl task = new TaskImpl();

    public void setResult(Object value) {
        // The check and the set happen together inside trySetResult's lock, so two racing
        // producers cannot both succeed.
        if (!task.trySetResult(value)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public void setException(Exception error) {
        if (!task.trySetException(error)) {
            throw new IllegalStateException("Task is already complete");
        }
    }
}
