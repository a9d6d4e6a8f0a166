/*
 * Gathers a shared application context and two small checks used across the app's classes.
 */
package unnamed;

import android.content.Context;

import java.util.Objects;

/** Checks shared by the app's classes, and the application context kept for background work. */
public final class KotlinChecks {
    /** Set when the app or its background message service starts. */
    public static Context applicationContext;

    private KotlinChecks() {}

    public static void throwUninitializedProperty(String name) {
        // Always throws, naming the property that was read before it was set.
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }

    public static boolean areEqual(Object left, Object right) {
        return Objects.equals(left, right);
    }
}
