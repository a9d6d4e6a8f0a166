package unnamed;

/**
 * A one-argument function, selected by kind; owner is what it works for. Lambdas with their own
 * code extend it and override invoke.
 */
public class ResultCallback {
    public final int kind;
    public final Object owner;

    public ResultCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public Object invoke(Object argument) {
        throw new IllegalStateException("kind " + kind);
    }
}
