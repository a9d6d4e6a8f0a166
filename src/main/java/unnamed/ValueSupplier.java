/*
 * A single-method action whose get produces a value on each call.
 */
package unnamed;

/** An action that produces a value when called. */
public interface ValueSupplier {
    Object get();
}
