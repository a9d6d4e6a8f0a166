/*
 * A runtime exception carrying only a message; thrown inside a handler call, it goes back as an
 * error reply.
 */
package unnamed;

/** An error of the VLC plugin's API (for example an unknown player id), replied to the UI. */
public final class VlcApiError extends RuntimeException {
    public VlcApiError(String message) {
        super(message);
    }
}
