/*
 * A one-argument function that, for kind 3, ignores its argument and returns the held owner; every
 * other kind falls through to ResultCallback's invoke.
 */
package unnamed;

/** A function holding one value, selected by kind: 3 answers the held value whatever it is given. */
public final class ValueLambda extends ResultCallback {
    public ValueLambda(int kind, Object value) {
        super(kind, value);
    }

    @Override
    public Object invoke(Object argument) {
        if (kind == 3) {
            return owner;
        }
        return super.invoke(argument);
    }
}
