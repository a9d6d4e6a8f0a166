/*
 * Sends pigeon-encoded messages to SharedPreferencesPlugin as MainActivity registers it, covering
 * typed round trips, string-list encodings, allow-list filtering, values the app wrote itself, and
 * the code getAll supplies for the flutter file. reply sends the argument list on CHANNEL_PREFIX
 * plus the method name with the plugin's codec and returns the raw reply list; call insists on a
 * one-element success list and unwraps it. A null fileName targets the package name plus
 * "_preferences" file, while FLUTTER_FILE targets the plugin's own file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.syrotec.app.MainActivity;
import com.veltavia.syrotec.ActivationCodeInfo;

import io.flutter.embedding.engine.DartEndpoint;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The shared preferences plugin as the UI calls it over its pigeon channels. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesPluginTest {
    /**
     * The id the test code is saved under; getAll hands that code out only while flutter.active
     * equals it.
     */
    private static final String ID = "es-0123456789abcdef0123456789abcdef";
    private Application app;
    private DartEndpoint ui;
    private final PreferencesOptions flutterFile = options(SharedPreferencesPlugin.FLUTTER_FILE);
    private final PreferencesOptions defaultFile = options(null);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The plugin as MainActivity registers it on the engine the UI talks to.
        ui = Robolectric.buildActivity(MainActivity.class).setup().get().flutterEngine.ui;
    }

    private static PreferencesOptions options(String fileName) {
        PreferencesOptions options = new PreferencesOptions();
        options.fileName = fileName;
        return options;
    }

    /** The pigeon reply list: [value] or [code, message, details]. */
    private List reply(String method, Object... args) {
        return (List) ui.sendMessage(SharedPreferencesPlugin.CHANNEL_PREFIX + method, Arrays.asList(args),
                SharedPreferencesPlugin.Codec.INSTANCE).await(5000, ShadowLooper::idleMainLooper);
    }

    private Object call(String method, Object... args) {
        List answer = reply(method, args);
        // An error reply has three entries, so the size check fails and prints the whole reply.
        assertEquals("error reply " + answer, 1, answer.size());
        return answer.get(0);
    }

    private SharedPreferences file(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void stringDoubleAndStringListRoundTrip() {
        call("setString", "flutter.name", "Playlist A", defaultFile);
        call("setDouble", "flutter.ratio", 1.5, defaultFile);
        call("setDeprecatedStringList", "flutter.tags", Arrays.asList("a", "b"), defaultFile);

        assertEquals("Playlist A", call("getString", "flutter.name", defaultFile));
        assertEquals(1.5, call("getDouble", "flutter.ratio", defaultFile));
        assertEquals(Arrays.asList("a", "b"), call("getPlatformEncodedStringList", "flutter.tags", defaultFile));
        // getAll with a null allow list returns every entry, with the double and the list already
        // decoded.
        Map all = (Map) call("getAll", null, defaultFile);
        assertEquals(1.5, all.get("flutter.ratio"));
        assertEquals(Arrays.asList("a", "b"), all.get("flutter.tags"));
        // A missing key answers null, not an error.
        assertNull(call("getString", "flutter.missing", defaultFile));
    }

    @Test
    public void flutterCodeIsGivenOnlyForTheActivePlaylist() throws Exception {
        launch.StandIns.up();
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // The AES-GCM key alias, with no padding and for both encryption and decryption, is
        // created only when absent, before the code is saved under ID.
        if (!keyStore.containsAlias("syrotec.activation.v1")) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder("syrotec.activation.v1",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
            generator.generateKey();
        }
        ActivationCodeInfo.save(app, ID, "1234567890");
        // A plain stored code is never handed out as it is.
        file(SharedPreferencesPlugin.FLUTTER_FILE).edit().putString("flutter.code", "0000000000")
                .putString("flutter.active", ID).commit();

        // With flutter.active equal to ID, getAll reports the saved code instead of the plain
        // stored one.
        assertEquals("1234567890", ((Map) call("getAll", null, flutterFile)).get("flutter.code"));

        // Pointing flutter.active at another id removes flutter.code from getAll entirely.
        call("setString", "flutter.active", "es-ffffffffffffffffffffffffffffffff", flutterFile);
        assertFalse(((Map) call("getAll", null, flutterFile)).containsKey("flutter.code"));
        // Other files are not decorated.
        file(app.getPackageName() + "_preferences").edit().putString("flutter.code", "0000000000").commit();
        assertEquals("0000000000", ((Map) call("getAll", null, defaultFile)).get("flutter.code"));
    }

    @Test
    public void stringListsReportTheirEncoding() {
        // Stored as an ordinary string: the JSON list prefix followed by a JSON array.
        call("setEncodedStringList", "json", PreferencesCodec.JSON_LIST_PREFIX + "[\"x\"]", defaultFile);
        call("setDeprecatedStringList", "platform", Collections.singletonList("y"), defaultFile);
        call("setString", "plain", "z", defaultFile);

        // getStringList reports how a value is encoded: the JSON prefix gives JSON_ENCODED with
        // the raw string, a platform list gives PLATFORM_ENCODED, and a plain string gives
        // UNEXPECTED_STRING.
        StringListResult json = (StringListResult) call("getStringList", "json", defaultFile);
        assertEquals(ListEncoding.JSON_ENCODED, json.type);
        assertEquals(PreferencesCodec.JSON_LIST_PREFIX + "[\"x\"]", json.jsonEncodedValue);
        assertEquals(ListEncoding.PLATFORM_ENCODED, ((StringListResult) call("getStringList", "platform", defaultFile)).type);
        assertEquals(ListEncoding.UNEXPECTED_STRING, ((StringListResult) call("getStringList", "plain", defaultFile)).type);
        assertNull(call("getStringList", "missing", defaultFile));
        // The JSON form is not a platform-encoded list, and getAll leaves it for the UI to decode.
        assertNull(call("getPlatformEncodedStringList", "json", defaultFile));
        assertEquals(PreferencesCodec.JSON_LIST_PREFIX + "[\"x\"]", ((Map) call("getAll", null, defaultFile)).get("json"));
    }

    @Test
    public void allowListLimitsKeysAndClear() {
        call("setBool", "keep", true, defaultFile);
        // Ints travel as longs through the pigeon codec, hence 7L.
        call("setInt", "drop", 7L, defaultFile);
        file(app.getPackageName() + "_preferences").edit().putStringSet("native", Collections.singleton("s")).commit();

        // Without an allow list only the plugin's own types count: the native string set is left.
        assertEquals(2, ((List) call("getKeys", null, defaultFile)).size());
        assertEquals(Collections.singletonList("drop"), call("getKeys", Collections.singletonList("drop"), defaultFile));
        // Clearing with an allow list removes only the keys in it.
        call("clear", Collections.singletonList("drop"), defaultFile);
        assertNull(call("getInt", "drop", defaultFile));
        assertEquals(true, call("getBool", "keep", defaultFile));
        call("clear", null, defaultFile);
        assertNull(call("getBool", "keep", defaultFile));
        // A full clear still leaves the natively written string set in place.
        assertTrue(file(app.getPackageName() + "_preferences").contains("native"));
    }

    @Test
    public void intStoredByTheAppIsWidenedAndCorruptListsFail() {
        // An int written directly by the app, and a string with the list prefix whose remainder is
        // not a valid encoded list.
        file(app.getPackageName() + "_preferences").edit().putInt("count", 3)
                .putString("broken", PreferencesCodec.LIST_PREFIX + "bm90IGEgbGlzdA==").commit();

        // The stored int comes back widened to the long 3L.
        assertEquals(3L, call("getInt", "count", defaultFile));
        // The corrupt list answers an error reply of code, message and details, with the
        // exception's simple class name as the code.
        List error = reply("getPlatformEncodedStringList", "broken", defaultFile);
        assertEquals(3, error.size());
        assertEquals("IllegalStateException", error.get(0));
    }
}
