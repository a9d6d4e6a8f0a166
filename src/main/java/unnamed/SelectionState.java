/*
 * A mutable record of the list size, the selected position and a change counter; after
 * construction only index and version can change.
 */
package unnamed;

/**
 * The player's channel selection: how many channels the list holds, which one is selected, and a
 * version that grows with every in-place switch.
 */
public final class SelectionState {
    public final int count;
    public int index;
    public long version;
    public final boolean isVod;

    public SelectionState(int count, int index, boolean isVod) {
        this.count = count;
        this.index = index;
        this.isVod = isVod;
    }
}
