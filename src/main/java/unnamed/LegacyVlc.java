/*
 * Bridges a map-based channel protocol to a native handler that takes positional lists. register
 * installs one adapter per method, each on its own channel; handle turns the incoming map into an
 * argument list with arguments and calls the native handler. The Reply wrapper then turns the list
 * answer into a map holding either result or error, using result and the original request.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Converts map-based VLC channel messages to the list-based form the native handler expects. */
public final class LegacyVlc implements MessageHandler {
  /**
   * Only names listed here can be registered; arguments also rejects any other name that reaches
   * its default branch.
   */
  public static final List<String> METHODS = Collections.unmodifiableList(Arrays.asList(
      "initialize", "create", "dispose", "play", "pause", "stop", "seekTo", "setVolume",
      "setPlaybackSpeed", "setAudioTrack", "getAudioTrack", "getAudioTracks",
      "setSpuTrack", "getSpuTrack", "getSpuTracks", "setVideoAspectRatio"));
  private final String method;
  private final MessageHandler nativeHandler;

  LegacyVlc(String method, MessageHandler nativeHandler) {
    this.method = method;
    this.nativeHandler = nativeHandler;
  }

  /**
   * An unknown name throws before any channel is created; a null handler clears the channel's
   * handler instead of wrapping it.
   */
  public static void register(BinaryMessenger messenger, String method, MessageHandler handler) {
    if (!METHODS.contains(method)) throw new IllegalArgumentException("Unsupported VLC method");
    new MessageChannel(messenger, "dev.flutter.pigeon.VlcPlayerApi." + method,
        MessageCodecs.STANDARD, null).setMessageHandler(
            handler == null ? null : new LegacyVlc(method, handler));
  }

  /**
   * A missing key and a non-numeric value both throw; any Number is narrowed to long, so 2.9
   * becomes 2.
   */
  private static Long number(Map<?, ?> map, String key) {
    Object value = map.get(key);
    if (!(value instanceof Number)) throw new IllegalArgumentException("Invalid " + key);
    return ((Number) value).longValue();
  }

  static ArrayList<Object> arguments(String method, Object message) {
    ArrayList<Object> out = new ArrayList<>();
    // initialize carries no payload, so its message is ignored and an empty list is sent.
    if ("initialize".equals(method)) return out;
    if (!(message instanceof Map)) throw new IllegalArgumentException("Invalid message");
    @SuppressWarnings("unchecked")
    Map<Object, Object> map = (Map<Object, Object>) message;
    // Every other method needs a numeric viewId, which becomes the first argument, or playerId for
    // create.
    Long viewId = number(map, "viewId");
    if ("create".equals(method)) {
      VlcCreateArgs args = new VlcCreateArgs();
      args.playerId = viewId;
      args.uri = (String) map.get("uri");
      args.type = number(map, "type");
      args.packageName = (String) map.get("packageName");
      args.autoPlay = (Boolean) map.get("autoPlay");
      // hwAcc and options are optional; options is copied into a new list and defaults to empty.
      args.hwAcc = map.get("hwAcc") == null ? null : number(map, "hwAcc");
      args.options = map.get("options") == null ? new ArrayList<String>()
          : new ArrayList<String>((List<String>) map.get("options"));
      // uri and autoPlay are required here; type was already enforced by number.
      if (args.uri == null || args.autoPlay == null) {
        throw new IllegalArgumentException("Incomplete create");
      }
      out.add(args);
      return out;
    }
    // Example: seekTo with {viewId: 3, position: 1500} becomes [3, 1500]; methods with no extra
    // data send just [viewId].
    out.add(viewId);
    switch (method) {
      case "seekTo": out.add(number(map, "position")); break;
      case "setVolume": out.add(number(map, "volume")); break;
      // Speed stays fractional; a missing speed throws, and handle answers that with its error
      // map.
      case "setPlaybackSpeed": out.add(((Number) map.get("speed")).doubleValue()); break;
      case "setAudioTrack": out.add(number(map, "audioTrackNumber")); break;
      case "setSpuTrack": out.add(number(map, "spuTrackNumber")); break;
      case "setVideoAspectRatio": out.add((String) map.get("aspectRatio")); break;
      default:
        if (!METHODS.contains(method)) throw new IllegalArgumentException("Unsupported method");
    }
    return out;
  }

  static Map<String, Object> result(String method, Object message, Object reply) {
    if (!(reply instanceof List)) throw new IllegalArgumentException("Invalid native response");
    @SuppressWarnings("unchecked")
    List<Object> values = (List<Object>) reply;
    Map<String, Object> out = new HashMap<>();
    // More than one element means the native side answered with an error triple.
    if (values.size() > 1) {
      Map<String, Object> error = new HashMap<>();
      error.put("code", values.get(0));
      error.put("message", values.get(1));
      // A two-element error leaves details null.
      error.put("details", values.size() > 2 ? values.get(2) : null);
      out.put("error", error);
      return out;
    }
    // An empty reply maps to a null result.
    Object value = values.isEmpty() ? null : values.get(0);
    String key;
    switch (method) {
      case "getAudioTracks": key = "audios"; break;
      case "getAudioTrack": key = "audioTrackNumber"; break;
      case "getSpuTracks": key = "subtitles"; break;
      case "getSpuTrack": key = "spuTrackNumber"; break;
      default: key = null;
    }
    // Getters echo the request's viewId, e.g. getAudioTrack on viewId 3 replying [2] gives
    // {result: {viewId: 3, audioTrackNumber: 2}}.
    if (key != null) {
      Map<String, Object> named = new HashMap<>();
      named.put("viewId", number((Map<?, ?>) message, "viewId"));
      named.put(key, value);
      value = named;
    }
    out.put("result", value);
    return out;
  }

  @Override
  public void handle(Object message, PrimaryEngine reply) {
    // Any RuntimeException from building the arguments, or from the native handler while it runs
    // inside this call, is answered with a vlc-compat error map that names the exception class.
    try {
      nativeHandler.handle(arguments(method, message), new Reply(method, message, reply));
    } catch (RuntimeException unsupported) {
      Map<String, Object> error = new HashMap<>();
      error.put("code", "vlc-compat");
      error.put("message", "VLC " + method + " message could not be processed");
      error.put("details", unsupported.getClass().getSimpleName());
      Map<String, Object> out = new HashMap<>();
      out.put("error", error);
      reply.reply(out);
    }
  }

  /** Converts the native list reply back to the map form before passing it on. */
  private static final class Reply extends PrimaryEngine {
    private final String method;
    private final Object message;
    private final PrimaryEngine reply;

    Reply(String method, Object message, PrimaryEngine reply) {
      super(0, true);
      this.method = method;
      this.message = message;
      this.reply = reply;
    }

    @Override
    public void reply(Object value) {
      // Each reply is translated against the original request, so getters can add its viewId.
      reply.reply(result(method, message, value));
    }
  }
}
