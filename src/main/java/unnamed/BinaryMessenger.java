package unnamed;

import java.nio.ByteBuffer;

/** Carries binary messages between the native side and the UI, by channel name. */
public interface BinaryMessenger {
    /** Sends a message to the UI; the callback, when given, gets its reply. */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Installs the handler for messages from the UI on a channel; null removes it. */
    void setMessageHandler(String channel, ByteMessageHandler handler);
}
