/*
 * Unchecked exception carrying a message plus the tag and value it concerns.
 */
package unnamed;

public final class ValueException extends RuntimeException {

    public final String tag;

    public final Object value;

    public ValueException(Object value, String tag, String message) {
        super(message);
        this.tag = tag;
        this.value = value;
    }
}
