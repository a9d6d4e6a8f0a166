/*
 * Each decoded call arrives together with the result object through which the handler must answer
 * it.
 */
package unnamed;

/** Receives the method calls of one method channel. */
public interface MethodCallHandler {
    void onMethodCall(MethodCall call, BridgeCallback result);
}
