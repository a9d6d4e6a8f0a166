/*
 * onListen supplies the sink that events are pushed into until onCancel.
 */
package unnamed;

/** Starts and stops the events of an event channel when the UI listens or cancels. */
public interface EventStreamHandler {
    void onListen(StreamSink sink);

    void onCancel();
}
