/*
 * Three ways to end a method call. Note that error takes details first, then code and message.
 */
package unnamed;

/** The answer to one method call: a value, an error, or no such method. */
public interface BridgeCallback {
    void success(Object result);

    void error(Object details, String code, String message);

    void notImplemented();
}
