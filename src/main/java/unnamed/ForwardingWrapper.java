/*
 * Final subclass that only passes its argument to MessageBuilderBase's constructor.
 */
package unnamed;

public final class ForwardingWrapper extends MessageBuilderBase {
    public ForwardingWrapper(GeneratedMessageBase value) {
        super(value);
    }
}
