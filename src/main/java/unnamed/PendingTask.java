package unnamed;

/**
 * A piece of work whose outcome (a result, a failure or a cancellation) arrives later. The one
 * implementation is TaskImpl, whose fields hold the outcome under its lock; FloatMath.await waits
 * for it.
 */
public abstract class PendingTask {
}
