package unnamed;

/** Receives the decoded messages of one message channel and answers each through its reply. */
public interface MessageHandler {
    void handle(Object message, PrimaryEngine reply);
}
