/*
 * Gives each message builder the default instance whose type it builds, fixed at construction.
 */
package unnamed;

/** The base of the message builders: each builds messages of its default instance's type. */
public abstract class MessageBuilderBase {
    public final GeneratedMessageBase defaultInstance;

    protected MessageBuilderBase(GeneratedMessageBase defaultInstance) {
        this.defaultInstance = defaultInstance;
    }
}
