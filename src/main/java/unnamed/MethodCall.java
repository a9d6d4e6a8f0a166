/*
 * Pairs a method name with its arguments. argument reads a keyed value whether the arguments
 * arrived as a Java Map or as an org.json JSONObject.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

/** A named method call with its arguments, as the UI sends it over a method channel. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(Object arguments, String method) {
        this.arguments = arguments;
        this.method = method;
    }

    /** One argument by key: the arguments must be a map or a JSON object, or absent. */
    public Object argument(String key) {
        // Absent arguments answer null for every key.
        if (arguments == null) return null;
        if (arguments instanceof Map) return ((Map<?, ?>) arguments).get(key);
        if (arguments instanceof JSONObject) return ((JSONObject) arguments).opt(key);
        // Any other argument type, such as a list or a single value, has no keys and fails here.
        throw new ClassCastException();
    }
}
