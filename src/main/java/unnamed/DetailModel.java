/*
 * Holds the single status value that DetailModelHandler writes as field 1.
 */
package unnamed;

/** Figures that hold for all sources together: the store's status. */
public final class DetailModel {
    public final StatusModel status;

    public DetailModel(StatusModel status) {
        this.status = status;
    }
}
