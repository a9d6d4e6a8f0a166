/*
 * Turns each Android key event into the binary key data message and keeps the held keys. A second
 * down for the same scan code becomes a repeat, and an up is sent only when its down was recorded.
 * The messenger's reply is reduced to a handled flag for the callback, and handle answers every
 * channel message with an empty reply.
 */
package unnamed;

import android.view.KeyEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The key responder that sends each key event to the UI as key data on "flutter/keydata": seven
 * little-endian longs (character byte count, time in microseconds, type 0 down / 1 up / 2 repeat,
 * physical key, logical key, synthesized, device type) and the character's UTF-8 bytes. The UI's
 * one-byte answer tells whether it handled the key. It records the keys held down.
 */
public final class EmbedderKeyResponder implements MessageHandler {
    /** Android's key plane: physical keys are the scan code, logical keys the key code in it. */
    public static final long ANDROID_PLANE = 0x1100000000L;

    public final BinaryMessenger messenger;
    /** The keys held down: physical key to logical key. */
    public final Map<Long, Long> pressingRecords = new HashMap<>();

    public EmbedderKeyResponder(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    @Override
    public void handleEvent(KeyEvent event, ResponseCallback callback) {
        // Both keys are the Android plane bit ORed with the code, so scan code 30 gives
        // 0x110000001E.
        long physical = ANDROID_PLANE | event.getScanCode();
        long logical = ANDROID_PLANE | event.getKeyCode();
        long type;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // A down for a key already held is sent as a repeat (2), and the entry is overwritten
            // with the latest logical key.
            type = pressingRecords.containsKey(physical) ? 2 : 0;
            pressingRecords.put(physical, logical);
        } else if (event.getAction() == KeyEvent.ACTION_UP && pressingRecords.remove(physical) != null) {
            type = 1;
        } else {
            // An up without its down (pressed before the view had focus) has nothing to undo.
            callback.onKeyEventHandled(true);
            return;
        }
        int unicode = event.getUnicodeChar();
        // Ups and events without a character carry no character bytes. A code point above U+FFFF
        // becomes a surrogate pair before UTF-8 encoding, which gives four bytes.
        byte[] character = type == 1 || unicode == 0 ? new byte[0]
                : new String(Character.toChars(unicode)).getBytes(StandardCharsets.UTF_8);
        // 56 bytes for the seven longs plus the character bytes, so the letter a gives 57.
        ByteBuffer data = ByteBuffer.allocateDirect(7 * 8 + character.length).order(ByteOrder.LITTLE_ENDIAN);
        // Event time is in milliseconds, so multiplying by 1000 gives microseconds (1500 ms
        // becomes 1500000). Synthesized and device type are both sent as 0.
        data.putLong(character.length).putLong(event.getEventTime() * 1000L).putLong(type)
                .putLong(physical).putLong(logical).putLong(0L).putLong(0L).put(character);
        // After the puts, the buffer's position sits past the last byte, which the messenger
        // passes as the length. A missing or empty reply counts as not handled.
        messenger.send("flutter/keydata", data, reply ->
                callback.onKeyEventHandled(reply != null && reply.remaining() > 0 && reply.get(0) != 0));
    }

    /** A key responder takes no channel messages: any message is answered with nothing. */
    @Override
    public void handle(Object message, PrimaryEngine reply) {
        reply.reply(null);
    }
}
