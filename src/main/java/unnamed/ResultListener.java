package unnamed;

/**
 * Receives the outcome of one step of the secure storage plugin: a value (the ready data cipher,
 * or nothing) or the exception that ended the step.
 */
public interface ResultListener {
    void onSuccess(Object value);

    void onFailure(Exception e);
}
