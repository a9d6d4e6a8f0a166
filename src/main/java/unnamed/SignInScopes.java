/*
 * Holds a shared SignInComponent; the static block builds profile and email scopes and discards
 * them.
 */
package unnamed;

import com.google.android.gms.common.api.Scope;

public abstract class SignInScopes {
    public static final SignInComponent COMPONENT = new SignInComponent(0);

    static {
        new Scope("profile");
        new Scope("email");
    }
}
