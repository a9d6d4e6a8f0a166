/*
 * Each constructor fixes the kind (30 for a notification bundle, 31 for a key-event messenger, or
 * any kind given directly), and each role's methods cast owner to the type that role expects.
 * Calling one role's method on a holder of another kind fails with ClassCastException. Only handle
 * serves every kind: it routes kind-1 messages to the accessibility code and then always answers
 * with a null reply, so every message gets an answer.
 */
package unnamed;

/**
 * One class behind several small roles, selected by kind; owner is what the role works for.
 */
public final class CallbackHolder implements MessageHandler {
    public final int kind;
    public final Object owner;
    /** RecyclerView child bookkeeping role (PluginDispatcher kind 4): the RecyclerView whose children it counts. */
    public Object target;

    public CallbackHolder(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /** Key event channel role (kind 31): owner is the messenger the key events go out on. */
    public CallbackHolder(BinaryMessenger messenger) {
        this(31, messenger);
    }

    /**
     * Key event channel role: the event goes to the UI as JSON on "flutter/keyevent"; the UI's
     * {"handled": bool} (or no answer, not handled) is told to the callback.
     */
    public void sendKeyEvent(android.view.KeyEvent event, ResponseCallback callback) {
        // The type field reads "keyup" only for ACTION_UP; every other action is sent as
        // "keydown". codePoint is the character with the current meta state applied, while
        // plainCodePoint is the character with meta state 0.
        java.util.Map<String, Object> fields = MapUtils.ofPairs(
                new Channel("keymap", "android"),
                new Channel("type", event.getAction() == android.view.KeyEvent.ACTION_UP ? "keyup" : "keydown"),
                new Channel("keyCode", event.getKeyCode()),
                new Channel("scanCode", event.getScanCode()),
                new Channel("metaState", event.getMetaState()),
                new Channel("codePoint", event.getUnicodeChar()),
                new Channel("plainCodePoint", event.getUnicodeChar(0)),
                new Channel("flags", event.getFlags()),
                new Channel("source", event.getSource()),
                new Channel("deviceId", event.getDeviceId()),
                new Channel("repeatCount", event.getRepeatCount()));
        // The JSON text is encoded as UTF-8 and copied into a direct buffer of exactly its byte
        // length.
        byte[] bytes = new org.json.JSONObject(fields).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        java.nio.ByteBuffer message = java.nio.ByteBuffer.allocateDirect(bytes.length);
        message.put(bytes);
        ((BinaryMessenger) owner).send("flutter/keyevent", message, reply -> {
            // Defaults to not handled, so a null reply or an unparsable answer still reaches the
            // callback as false.
            boolean handled = false;
            if (reply != null) {
                // Reads the reply's remaining bytes, starting from its current position.
                byte[] answer = new byte[reply.remaining()];
                reply.get(answer);
                try {
                    // optBoolean gives false when "handled" is missing, so {} counts as not
                    // handled.
                    handled = new org.json.JSONObject(new String(answer, java.nio.charset.StandardCharsets.UTF_8)).optBoolean("handled");
                } catch (org.json.JSONException e) {
                    android.util.Log.e("KeyEventChannel", "Unable to unpack JSON message", e);
                }
            }
            // Runs once per reply, whether parsing succeeded or not.
            callback.onKeyEventHandled(handled);
        });
    }

    /**
     * Accessibility role (kind 1): owner is the "flutter/accessibility" channel (PluginDispatcher
     * kind 1), whose third is the view's accessibility bridge. The UI's {type, data, nodeId?}
     * messages announce text or report a node's tap, long press or focus.
     */
    private void onAccessibilityMessage(java.util.Map<?, ?> message) {
        io.flutter.view.AccessibilityBridge bridge = (io.flutter.view.AccessibilityBridge) ((PluginDispatcher) owner).third;
        String type = message == null ? null : (String) message.get("type");
        java.util.Map<?, ?> data = message == null ? null : (java.util.Map<?, ?>) message.get("data");
        // Any missing piece ends the handling without effect; for example, {type: "tap"} with no
        // data map does nothing.
        if (bridge == null || type == null || data == null) return;
        if (type.equals("announce") || type.equals("tooltip")) {
            // Announcements and tooltips both speak data's "message" entry; no node is involved.
            bridge.announce((String) data.get("message"));
        } else if (message.get("nodeId") instanceof Number) {
            // Other types need a numeric nodeId taken from the message itself, not from data. For
            // example, {type: "tap", data: {}, nodeId: 7} sends eventType("tap") for node 7, and a
            // message without nodeId is ignored.
            bridge.sendEvent(((Number) message.get("nodeId")).intValue(), io.flutter.view.AccessibilityBridge.eventType(type));
        }
    }

    /** Notification-params role (kind 30): owner is the push message's data bundle. */
    public CallbackHolder(android.os.Bundle data) {
        this(30, data);
    }

    /** Notification-params role: the value under key, also found under its "gcm.notification." form. */
    public String getString(String key) {
        android.os.Bundle data = (android.os.Bundle) owner;
        // A second lookup happens only for the short prefix. If "gcm.n.title" is absent,
        // "gcm.notification.title" is tried; other keys get one lookup, and null means neither
        // form was found.
        String value = data.getString(key);
        if (value == null && key.startsWith("gcm.n.")) {
            value = data.getString("gcm.notification." + key.substring("gcm.n.".length()));
        }
        return value;
    }

    /** Notification-params role: true for "1" or "true". */
    public boolean getBoolean(String key) {
        String value = getString(key);
        // parseBoolean ignores case, so "TRUE" counts; null, "0" and "yes" give false.
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    /** Secure storage write role (kind 12): owner is the call's runner; a null error answers the call with null. */
    public void complete(Exception error) {
        // On success, the runner's third slot holds the PendingCall, whose result field is the
        // MethodResult that receives null.
        if (error != null) {
            ((PluginDispatcher) owner).onFailure(error);
        } else {
            ((MethodResult) ((PendingCall) ((PluginDispatcher) owner).third).result).success(null);
        }
    }

    @Override
    public void handle(Object message, PrimaryEngine reply) {
        // Messages of every other kind are acknowledged without being read.
        if (kind == 1) onAccessibilityMessage((java.util.Map<?, ?>) message);
        // The reply goes out after the accessibility work, including when that work returned
        // early.
        reply.reply(null);
    }
}
