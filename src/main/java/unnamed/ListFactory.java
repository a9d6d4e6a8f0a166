/*
 * Builds one-element lists and keeps the reflective state and error handling that tracing uses on
 * older platforms.
 */
package unnamed;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

/** One-element lists, and the cached trace reflection used before API 29. */
public final class ListFactory {
    /** Trace.isTagEnabled, found by reflection on the first traced start. */
    public static Method isTagEnabledMethod;
    /** The value of Trace.TRACE_TAG_APP read with isTagEnabledMethod. */
    public static long traceTagApp;

    private ListFactory() {}

    public static List singletonList(Object item) {
        return Collections.singletonList(item);
    }

    public static List listOf(Object item) {
        return Collections.singletonList(item);
    }

    public static void handleReflectionError(String method, Exception error) {
        // An error thrown inside the reflected method is rethrown, unchecked ones as they are and
        // checked ones wrapped; any other reflection error is only logged.
        if (error instanceof java.lang.reflect.InvocationTargetException) {
            Throwable cause = error.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            throw new RuntimeException(cause);
        }
        Log.v("Trace", "Unable to call " + method + " via reflection", error);
    }

    /** Trace section names are cut to 127 characters, the longest the platform takes. */
    public static String truncateSectionName(String name) {
        // A 200-character name keeps its first 127 characters; shorter names come back as they
        // are.
        return name.length() <= 127 ? name : name.substring(0, 127);
    }
}
