/*
 * Derives device identifiers with SHA-256 rendered as lowercase hex. A stable key is built from a
 * salt, a signer digest and a normalized Android ID. A 32-character device id is built from that
 * key, and a colon-separated MAC-style string comes from a device id.
 */
package com.veltavia.syrotec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

public final class StableDevice {
    private StableDevice() {}

    public static String key(String androidId, String salt, String signer)
        throws Exception {
        if (androidId == null) throw new Exception("identity_unavailable");
        androidId = androidId.toLowerCase(Locale.US);
        // Requires exactly 16 hex characters after lowercasing, and rejects two fixed values.
        if (!androidId.matches("[0-9a-f]{16}")
            || androidId.equals("0000000000000000")
            || androidId.equals("9774d56d682e549c"))
            throw new Exception("identity_unavailable");
        // The signer must already be 64 lowercase hex characters, the length of a SHA-256 digest.
        if (!signer.matches("[0-9a-f]{64}"))
            throw new Exception("identity_signer");
        return hash("evo-stable-v1|" + salt + "|" + signer + "|" + androidId);
    }

    public static String hash(String value) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return hex(digest.digest(value.getBytes(StandardCharsets.UTF_8)));
    }

    public static String hex(byte[] value) {
        StringBuilder result = new StringBuilder();
        for (byte item : value) result.append(
            String.format(Locale.US, "%02x", item & 0xff));
        return result.toString();
    }

    public static String initialDevice(String key) throws Exception {
        if (!key.matches("[0-9a-f]{64}")) throw new Exception("identity_key");
        // Keeps hash characters 2 through 31 behind a "02" prefix, so the result is always 32 hex
        // characters starting with 02.
        return "02" + hash("evo-device-v1|" + key).substring(2, 32);
    }

    /**
     * Takes the first 12 hex characters uppercased in colon-separated pairs; "a1b2c3d4e5f6"
     * followed by 20 more hex characters gives "A1:B2:C3:D4:E5:F6".
     */
    public static String mac(String id) throws Exception {
        if (!id.matches("[a-fA-F0-9]{32}")) throw new Exception("identity");
        String value = id.substring(0, 12).toUpperCase(Locale.US);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) out.append(':');
            out.append(value, i, i + 2);
        }
        return out.toString();
    }
}
