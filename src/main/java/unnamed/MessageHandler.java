/*
 * Receives one decoded message with the reply object that answers it; key handlers also get a
 * default that reports every event as unhandled.
 */
package unnamed;

/** Receives the decoded messages of one message channel and answers each through its reply. */
public interface MessageHandler {
    void handle(Object message, PrimaryEngine reply);

    /** Key responder role: tells the callback whether the UI handled the key event. */
    default void handleEvent(android.view.KeyEvent event, ResponseCallback callback) {
        callback.onKeyEventHandled(false);
    }
}
