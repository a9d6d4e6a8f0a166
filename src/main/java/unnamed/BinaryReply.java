/*
 * The callback a message handler uses to return one encoded reply buffer.
 */
package unnamed;

import java.nio.ByteBuffer;

/** Carries the encoded reply to one binary message; null means no answer. */
public interface BinaryReply {
    void reply(ByteBuffer reply);
}
