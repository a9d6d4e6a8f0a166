/*
 * Computes a value once under double-checked locking, then serves it without locking.
 */
package unnamed;

/** A value computed once, on first use, by its supplier; later reads return the same value. */
public final class LazyValue {
    private ValueSupplier supplier;
    private volatile Object value;
    private volatile boolean ready;

    public LazyValue(ValueSupplier supplier) {
        this.supplier = supplier;
    }

    public Object getValue() {
        if (!ready) {
            synchronized (this) {
                if (!ready) {
                    value = supplier.get();
                    ready = true;
                    // The supplier is dropped so it can be collected; ready is written after
                    // value, so a reader that sees ready also sees value.
                    supplier = null;
                }
            }
        }
        return value;
    }
}
