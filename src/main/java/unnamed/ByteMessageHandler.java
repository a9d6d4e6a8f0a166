/*
 * A per-channel receiver of binary messages; it answers each one through the BinaryReply it is
 * given.
 */
package unnamed;

import java.nio.ByteBuffer;

/** Receives the binary messages sent on one channel name. */
public interface ByteMessageHandler {
    void onMessage(ByteBuffer message, BinaryReply reply);
}
