/*
 * Holds the index given at construction as a final field for subclasses to read.
 */
package unnamed;

/** The base of the wrappers that carry one index. */
public abstract class IndexedBase {
    public final int index;

    protected IndexedBase(int index) {
        this.index = index;
    }
}
