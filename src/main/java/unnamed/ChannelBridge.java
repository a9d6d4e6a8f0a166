/*
 * Dispatches by kind, as CallbackHolder does. The kind-9 methods pass a secure-storage read's
 * outcome to the runner's pending call. The messenger constructor builds kind 33, whose owner is
 * an EventBridge on the keyboard channel that answers the UI's key-state query.
 */
package unnamed;

/**
 * One class behind several small roles, selected by kind; owner is what the role works for.
 */
public final class ChannelBridge {
    public final int kind;
    public final Object owner;

    public ChannelBridge(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /** Secure storage read role (kind 9): owner is the call's runner; the decrypted value answers the call. */
    public void onSuccess(Object value) {
        ((MethodResult) ((PendingCall) ((PluginDispatcher) owner).third).result).success(value);
    }

    /** Secure storage read role: the read failed; the runner fails the call. */
    public void onFailure(Exception e) {
        ((PluginDispatcher) owner).onFailure(e);
    }

    /** Keyboard channel role (kind 33): handler is the keyboard manager (PluginDispatcher kind 23). */
    public PluginDispatcher handler;

    /**
     * Keyboard channel role: answers the UI's "getKeyboardState" on "flutter/keyboard" with the
     * keys held down (physical key to logical key), as the key data responder recorded them.
     */
    public ChannelBridge(BinaryMessenger messenger) {
        // The handler lambda reads the handler field each time a call arrives, so a keyboard
        // manager assigned after construction is still seen.
        this(33, new EventBridge(messenger, "flutter/keyboard"));
        ((EventBridge) owner).setHandler((call, result) -> {
            // Any other method name gets a not-implemented answer.
            if (!call.method.equals("getKeyboardState")) {
                result.notImplemented();
                return;
            }
            // A fresh map is filled on every call, so the UI gets a snapshot rather than the live
            // records; with no handler set, the map is empty.
            java.util.Map<Long, Long> pressed = new java.util.HashMap<>();
            // The key data responder is the first element of the manager's first slot.
            if (handler != null) pressed.putAll(((EmbedderKeyResponder) ((MessageHandler[]) handler.first)[0]).pressingRecords);
            result.success(pressed);
        });
    }
}
