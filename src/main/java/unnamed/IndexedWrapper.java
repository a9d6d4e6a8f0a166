/*
 * Final subclass that only passes its index to IndexedBase's constructor.
 */
package unnamed;

public final class IndexedWrapper extends IndexedBase {
    public IndexedWrapper(int index) {
        super(index);
    }
}
