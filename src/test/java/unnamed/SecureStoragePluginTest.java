/*
 * Drives SecureStoragePlugin over its channel as the UI would, checking that values persist across
 * a fresh plugin start, that a wrapped key left in the namespaced key file is moved only when it
 * opens this storage's data, and how unreadable data fails with and without resetOnError. start
 * registers the plugin on a new FlutterEngine against the same application, so each start reads
 * the SharedPreferences files earlier starts wrote. call packs options, key and value into the
 * argument map, waits for the reply and turns an error reply into "error:" plus its code, so one
 * assertEquals can check either outcome.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Base64;

import io.flutter.embedding.engine.DartEndpoint;
import io.flutter.embedding.engine.FlutterEngine;

import java.security.Key;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import launch.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The secure storage plugin (job 18), called as the UI calls it over its channel. */
@RunWith(RobolectricTestRunner.class)
public class SecureStoragePluginTest {
    /**
     * What call reports when an operation throws, in its "error:" plus code form.
     */
    static final String FAILED = "error:Exception encountered";
    Application app;
    DartEndpoint ui;

    @Before
    public void setUp() {
        StandIns.up();
        app = RuntimeEnvironment.getApplication();
        ui = start();
    }

    /** A fresh start of the plugin on a new engine. */
    DartEndpoint start() {
        FlutterEngine engine = new FlutterEngine(app);
        SecureStoragePlugin.register(app, engine.messenger);
        return engine.ui;
    }

    static Map<String, Object> options(boolean resetOnError) {
        Map<String, Object> options = new HashMap<>();
        // resetOnError is passed as the string "true" or "false", not as a boolean.
        options.put("resetOnError", String.valueOf(resetOnError));
        options.put("storageCipherAlgorithm", "AES_GCM_NoPadding");
        options.put("keyCipherAlgorithm", "RSA_ECB_OAEPwithSHA_256andMGF1Padding");
        return options;
    }

    static Object call(DartEndpoint ui, String method, boolean resetOnError, String... keyAndValue) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("options", options(resetOnError));
        if (keyAndValue.length > 0) arguments.put("key", keyAndValue[0]);
        if (keyAndValue.length > 1) arguments.put("value", keyAndValue[1]);
        DartEndpoint.Reply reply = ui.invokeMethod(SecureStoragePlugin.CHANNEL, method, arguments);
        // Waits up to 20000 ms, idling the main looper while the reply is pending.
        Object value = reply.await(20_000, ShadowLooper::idleMainLooper);
        // Only an error code marks failure; a successful null result, as write and delete give, is
        // returned as null.
        return reply.errorCode != null ? "error:" + reply.errorCode : value;
    }

    static Object call(DartEndpoint ui, String method, String... keyAndValue) {
        return call(ui, method, false, keyAndValue);
    }

    SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, 0);
    }

    @Test
    public void writtenValuesReadBackAfterRestartAndTheQueriesAgree() {
        assertNull(call(ui, "write", "a", "first"));
        assertNull(call(ui, "write", "b", "second"));
        // A write with no value gets an error reply whose code reads "null".
        assertEquals("error:null", call(ui, "write", "c"));
        // Values are stored under "_" plus the key as Base64 ciphertext, and the decoded bytes
        // must not contain the plain text.
        String sealed = prefs("FlutterSecureStorage").getString("_b", null);
        assertEquals(false, new String(Base64.decode(sealed, 0), SecureStorage.CHARSET).contains("second"));

        // A second plugin start over the same files must read back what the first one wrote.
        DartEndpoint restarted = start();
        assertEquals("first", call(restarted, "read", "a"));
        assertEquals(true, call(restarted, "containsKey", "a"));
        assertEquals(Map.of("a", "first", "b", "second"), call(restarted, "readAll"));
        assertNull(call(restarted, "delete", "a"));
        assertNull(call(restarted, "read", "a"));
        assertEquals(false, call(restarted, "containsKey", "a"));
        assertEquals(Map.of("b", "second"), call(restarted, "readAll"));
        assertNull(call(restarted, "deleteAll"));
        assertEquals(Map.of(), call(restarted, "readAll"));
    }

    @Test
    public void keyLeftInTheOtherKeyStoreFileIsMovedOnlyWhenItOpensThisStoragesData() throws Exception {
        // The first write also leaves the wrapped storage key in the global key file.
        call(ui, "write", "a", "kept");
        SharedPreferences global = prefs("FlutterSecureKeyStorage");
        SharedPreferences legacy = prefs("FlutterSecureKeyStorage:FlutterSecureStorage");
        Options options = Options.from(options(false));
        KeyCipherFactory factory = KeyCipherAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding.factory;
        // One cipher bound to the namespaced key store for the old file, one for the current
        // store; the latter unwraps the storage key from the global file.
        KeyCipher legacyCipher = factory.create(app, options.withNamespacedKeyStore("FlutterSecureStorage"));
        Key key = factory.create(app, options).unwrap(Base64.decode(global.getString(KeyNames.WRAPPED_KEY, null), 0));

        // With the key only in the old file, a fresh start still reads the value and writes the
        // key back into the global file.
        legacy.edit().putString(KeyNames.WRAPPED_KEY, Base64.encodeToString(legacyCipher.wrap(key), 0)).commit();
        global.edit().clear().commit();
        assertEquals("kept", call(start(), "read", "a"));
        assertNotNull(global.getString(KeyNames.WRAPPED_KEY, null));

        // A key other than the one that sealed the data: it cannot open the stored value, so the
        // read fails.
        Key foreign = new SecretKeySpec(new byte[16], "AES");
        legacy.edit().putString(KeyNames.WRAPPED_KEY, Base64.encodeToString(legacyCipher.wrap(foreign), 0)).commit();
        global.edit().clear().commit();
        assertEquals(FAILED, call(start(), "read", "a"));
    }

    @Test
    public void unreadableValueFailsTheReadUnlessResetOnErrorDropsIt() {
        call(ui, "write", "a", "value");
        String name = "_a";
        // Replaces the sealed value with 40 bytes the cipher never produced, so decrypting it
        // fails.
        prefs("FlutterSecureStorage").edit().putString(name, Base64.encodeToString(new byte[40], 0)).commit();
        assertEquals(FAILED, call(ui, "read", "a"));
        assertEquals(FAILED, call(ui, "readAll"));
        // A failed read without resetOnError keeps the unreadable entry.
        assertNotNull(prefs("FlutterSecureStorage").getString(name, null));
        // With resetOnError the read answers null and the unreadable entry is removed.
        assertNull(call(ui, "read", true, "a"));
        assertEquals(false, prefs("FlutterSecureStorage").contains(name));
    }
}
