/*
 * A static holder for one shared EventBridge. It is null until assigned, and the private
 * constructor blocks instances.
 */
package unnamed;

/**
 * The live menu's channel to the UI ("syrotec/live", set by MainActivity): the UI keeps the
 * favourites ("channels") and hands out each folder's channels ("loadCategory").
 */
public final class CanonicalBridge {
    public static EventBridge channel;

    private CanonicalBridge() {}
}
