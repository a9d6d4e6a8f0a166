/*
 * Keeps one ten-digit activation code per id, encrypted with AES-GCM under a key held in the
 * Android keystore and stored as Base64 in private shared preferences. load and save set a shared
 * id and code pair. decorate reads that pair to add the code to a preference map, but only for the
 * id that map names as active. The keystore key is only looked up, so both load and save fail
 * unless that key already exists.
 */
package com.veltavia.syrotec;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class ActivationCodeInfo {
    /**
     * The id and code are kept as one pair, and the array is always replaced whole, never changed
     * in place. A reader that takes the reference once therefore sees an id and a code that were
     * set together.
     */
    private static volatile String[] current = { "", "" };

    private static boolean validId(String id) {
        return id != null && id.matches("es-[a-f0-9]{32}");
    }

    public static void load(Context context, String id) {
        // The pair is cleared first, so any early return or caught failure below leaves no code
        // from an earlier id.
        current = new String[] { "", "" };
        if (!validId(id)) {
            return;
        }
        try {
            String stored = context.getSharedPreferences("evo_activation_codes", Context.MODE_PRIVATE).getString(id, null);
            if (stored == null) {
                return;
            }
            // Stored layout: 12-byte IV followed by ciphertext and GCM tag
            byte[] envelope = Base64.decode(stored, Base64.NO_WRAP);
            // The IV is 12 bytes and the tag is 16, which makes 28, so a shorter envelope holds no
            // ciphertext at all. A stored ten-digit code gives a 38-byte envelope.
            if (envelope.length < 29) {
                return;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, envelope, 0, 12));
            // The id is authenticated as associated data. A value copied under another id fails
            // the tag check, the catch swallows that failure, and the pair stays cleared.
            cipher.updateAAD(id.getBytes(StandardCharsets.UTF_8));
            String code = new String(cipher.doFinal(envelope, 12, envelope.length - 12), StandardCharsets.UTF_8);
            if (code.matches("[0-9]{10}")) {
                current = new String[] { id, code };
            }
        } catch (Exception ignored) {
        }
    }

    public static void save(Context context, String id, String code) throws Exception {
        if (!validId(id) || code == null || !code.matches("[0-9]{10}")) {
            throw new Exception("code_metadata");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key());
        cipher.updateAAD(id.getBytes(StandardCharsets.UTF_8));
        byte[] ciphertext = cipher.doFinal(code.getBytes(StandardCharsets.UTF_8));
        byte[] envelope = new byte[ciphertext.length + 12];
        // The cipher made this IV during init, and it is copied in front of the ciphertext so the
        // layout matches what load reads.
        System.arraycopy(cipher.getIV(), 0, envelope, 0, 12);
        System.arraycopy(ciphertext, 0, envelope, 12, ciphertext.length);
        if (!context.getSharedPreferences("evo_activation_codes", Context.MODE_PRIVATE)
            .edit()
            .putString(id, Base64.encodeToString(envelope, Base64.NO_WRAP))
            .commit()) {
            throw new Exception("code_storage");
        }
        // The pair is updated only after the commit succeeds.
        current = new String[] { id, code };
    }

    /**
     * A missing alias throws code_key. save passes that exception to its caller, and load swallows
     * it.
     */
    private static SecretKey key() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        SecretKey key = (SecretKey) keyStore.getKey("syrotec.activation.v1", null);
        if (key == null) {
            throw new Exception("code_key");
        }
        return key;
    }

    public static Map<String, Object> decorate(Map<String, ?> values) {
        Map<String, Object> decorated = new HashMap<>();
        decorated.putAll(values);
        String[] snapshot = current;
        decorated.remove("flutter.code");
        // Any incoming flutter.code is always removed first. It is added back only when the loaded
        // id equals flutter.active. The non-empty check stops the cleared pair from adding
        // anything.
        if (snapshot[0].equals(values.get("flutter.active")) && !snapshot[1].isEmpty()) {
            decorated.put("flutter.code", snapshot[1]);
        }
        return decorated;
    }
}
