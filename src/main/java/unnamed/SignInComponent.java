/*
 * An immutable key for sign-in components; each instance carries only the kind number given at
 * construction.
 */
package unnamed;

/** The sign-in API's component key; kind tells which of the sign-in components it names (0: the client). */
public final class SignInComponent {
    public final int kind;

    public SignInComponent(int kind) {
        this.kind = kind;
    }
}
