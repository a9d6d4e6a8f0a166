/*
 * An immutable pair that ItemModelHandler writes, droppedCount as a long and reason as an int.
 */
package unnamed;

/** How many events of one source were dropped, and the reason code for dropping them. */
public final class ItemModel {
    public final long droppedCount;
    public final int reason;

    public ItemModel(long droppedCount, int reason) {
        this.droppedCount = droppedCount;
        this.reason = reason;
    }
}
