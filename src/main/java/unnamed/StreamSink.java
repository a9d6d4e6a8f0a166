/*
 * Interface for pushing events or error triples onto a stream.
 */
package unnamed;

/** The sending end of an event channel's stream: events and errors go to the UI. */
public interface StreamSink {
    void success(Object event);

    void error(String code, String message, Object details);
}
