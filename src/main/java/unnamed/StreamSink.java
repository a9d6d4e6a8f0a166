package unnamed;

/** The sending end of an event channel's stream: events, errors and its end go to the UI. */
public interface StreamSink {
    void success(Object event);

    void error(String code, String message, Object details);

    void endOfStream();
}
