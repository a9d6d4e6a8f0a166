/*
 * Every call throws EncodingException naming the value's canonical class name, so a value with no
 * handler fails instead of being written as nothing.
 */
package unnamed;

import com.google.firebase.encoders.EncodingException;

/** The encoder used for a value whose class has no registered handler: it refuses the value. */
public final class FallbackHandler implements ObjectEncoder {
    @Override
    public void encode(Object value, ValueWriter writer) {
        throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }
}
