/*
 * Callback interface: one call per matched emoji span, then getResult for the outcome.
 */
package unnamed;

/** Receives each emoji sequence the emoji processor matches; false stops the processing. */
public interface SpanCallback {
    boolean handleEmoji(CharSequence text, int start, int end, GlyphMetadata metadata);

    Object getResult();
}
