/*
 * Serves the asynchronous preferences API over one message channel per method. Each handler knows
 * only its method name. handle unpacks the argument list, takes the options from the last slot,
 * dispatches through call, and wraps the outcome as a one-element success list or a three-element
 * error list. The nested Codec adds the three custom types those messages carry.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.veltavia.syrotec.ActivationCodeInfo;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The shared preferences plugin's native side. register installs one pigeon channel per method of
 * its asynchronous API ("dev.flutter.pigeon.shared_preferences_android.SharedPreferencesAsyncApi."
 * + method); each message is the argument list with the options last, and each answer is [value]
 * or [code, message, details]. The calls are served by PluginDispatcher's PreferencesApi role.
 * getAll on the FlutterSharedPreferences file is decorated by ActivationCodeInfo, so
 * `flutter.code` is given only for the active playlist.
 */
public final class SharedPreferencesPlugin implements MessageHandler {
    public static final String CHANNEL_PREFIX = "dev.flutter.pigeon.shared_preferences_android.SharedPreferencesAsyncApi.";
    public static final String FLUTTER_FILE = "FlutterSharedPreferences";
    private static final String[] METHODS = {"setBool", "setString", "setInt", "setDouble", "setEncodedStringList",
            "setDeprecatedStringList", "getString", "getBool", "getDouble", "getInt", "getPlatformEncodedStringList",
            "getStringList", "clear", "getAll", "getKeys"};

    public final PreferencesApi api;
    public final String method;

    public SharedPreferencesPlugin(PreferencesApi api, String method) {
        this.api = api;
        this.method = method;
    }

    public static void register(Context context, BinaryMessenger messenger) {
        // One dispatcher, built from the application context, serves all fifteen channels, so
        // every method reaches the same API object.
        PluginDispatcher api = new PluginDispatcher(null, new PlayerRequestStore(1), context.getApplicationContext(), 27);
        for (String method : METHODS) {
            // Each handler is bound to its method name; a message on the getInt channel, for
            // example, always goes through the getInt case.
            new MessageChannel(messenger, CHANNEL_PREFIX + method, Codec.INSTANCE, null)
                    .setMessageHandler(new SharedPreferencesPlugin(api, method));
        }
    }

    @Override
    public void handle(Object message, PrimaryEngine reply) {
        List args = (List) message;
        List answer;
        try {
            // Once the message is a list, everything up to the API call runs inside the try. A
            // short or mistyped argument list throws ClassCastException or
            // IndexOutOfBoundsException and is answered as an error instead of escaping the
            // handler.
            answer = Collections.singletonList(call(args, (PreferencesOptions) args.get(args.size() - 1)));
        } catch (Exception e) {
            // Error answer: the exception's class name as the code, its toString as the message,
            // and the cause plus the stack trace as details.
            answer = Arrays.asList(e.getClass().getSimpleName(), e.toString(),
                    "Cause: " + e.getCause() + ", Stacktrace: " + Log.getStackTraceString(e));
        }
        // A void method answers [null], since singletonList accepts a null element.
        reply.reply(answer);
    }

    private Object call(List args, PreferencesOptions options) throws Exception {
        // Single-key calls start with the key; clear, getAll and getKeys with the allow list.
        String key = args.get(0) instanceof String ? (String) args.get(0) : null;
        switch (method) {
            case "setBool":
                api.setBool(key, (Boolean) args.get(1), options);
                return null;
            case "setString":
                api.setString(key, (String) args.get(1), options);
                return null;
            case "setInt":
                // The number may arrive as Integer or Long; going through Number widens both, so 5
                // becomes 5L either way.
                api.setInt(key, ((Number) args.get(1)).longValue(), options);
                return null;
            case "setDouble":
                api.setDouble(key, ((Number) args.get(1)).doubleValue(), options);
                return null;
            case "setEncodedStringList":
                api.setEncodedStringList(key, (String) args.get(1), options);
                return null;
            case "setDeprecatedStringList":
                api.setDeprecatedStringList(key, (List) args.get(1), options);
                return null;
            case "getString":
                return api.getString(key, options);
            case "getBool":
                return api.getBool(key, options);
            case "getDouble":
                return api.getDouble(key, options);
            case "getInt":
                return api.getInt(key, options);
            case "getPlatformEncodedStringList":
                return api.getPlatformEncodedStringList(key, options);
            case "getStringList":
                return api.getStringList(key, options);
            case "clear":
                // For clear, getAll and getKeys the first slot holds the allow list, which is
                // passed on as it is.
                api.clear((List) args.get(0), options);
                return null;
            case "getAll": {
                Map all = api.getAll((List) args.get(0), options);
                // Only maps read from FlutterSharedPreferences are decorated; maps from any other
                // file are returned unchanged.
                return FLUTTER_FILE.equals(options.fileName) ? ActivationCodeInfo.decorate(all) : all;
            }
            default:
                // The default branch serves getKeys, the only name in METHODS without its own
                // case.
                return api.getKeys((List) args.get(0), options);
        }
    }

    /** The channels' codec: the standard one plus ListEncoding (129), options (130) and StringListResult (131). */
    public static final class Codec extends MessageCodecs {
        public static final Codec INSTANCE = new Codec();

        @Override
        public void writeValue(ByteArrayOutputStream stream, Object value) {
            if (value instanceof ListEncoding) {
                // Writes the type tag, then the enum's ordinal as a standard long; reading maps
                // the ordinal back through values().
                stream.write(129);
                writeValue(stream, (long) ((ListEncoding) value).ordinal());
            } else if (value instanceof PreferencesOptions) {
                stream.write(130);
                // Options travel as the list [fileName, false]; the second slot is always written
                // as false here.
                writeValue(stream, Arrays.asList(((PreferencesOptions) value).fileName, false));
            } else if (value instanceof StringListResult) {
                stream.write(131);
                writeValue(stream, ((StringListResult) value).toList());
            } else {
                super.writeValue(stream, value);
            }
        }

        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            // The byte is signed, so tag 129 arrives as -127; masking with 0xff restores 129
            // before the switch.
            switch (type & 0xff) {
                case 129: {
                    Object ordinal = readValue(buffer);
                    // A null ordinal stays null; an ordinal outside the enum's range throws
                    // ArrayIndexOutOfBoundsException.
                    return ordinal == null ? null : ListEncoding.values()[((Number) ordinal).intValue()];
                }
                case 130:
                    return PreferencesOptions.fromList((List) readValue(buffer));
                case 131: {
                    List values = (List) readValue(buffer);
                    // Expects the two-element form written by toList: the JSON string first, then
                    // the ListEncoding already decoded by the 129 case.
                    return new StringListResult((String) values.get(0), (ListEncoding) values.get(1));
                }
                default:
                    return super.readValueOfType(type, buffer);
            }
        }
    }
}
