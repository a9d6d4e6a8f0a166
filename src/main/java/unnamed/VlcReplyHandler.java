/*
 * Bound to one channel together with its method number. handle turns the message into an argument
 * list, calls the matching PluginDispatcher method and lets VlcApiCodec.answer send [result] or
 * the error list. Three methods take no player id and are dispatched before the id is read.
 */
package unnamed;

import java.util.List;

/**
 * Answers one VlcPlayerApi channel (setup, media, tracks, delays, scale, aspect ratio and renderer
 * scanning; VlcCallHandler has the others): the number picks the API method, the message is the
 * list of its arguments, and the reply is [result] or [code, message, details].
 */
public final class VlcReplyHandler implements MessageHandler {
    private final PluginDispatcher api;
    private final int method;

    public VlcReplyHandler(PluginDispatcher api, int method) {
        this.api = api;
        this.method = method;
    }

    @Override
    public void handle(Object message, PrimaryEngine reply) {
        // A null message stays null here, which method 0 never reads; for the other methods
        // args.get fails and the failure becomes an error reply.
        VlcApiCodec.answer(reply, () -> call(message == null ? null : (List<?>) message));
    }

    private Object call(List<?> args) {
        // Method 0 takes no arguments, so it is handled before args.get(0) is tried.
        if (method == 0) {
            api.initialize();
            return null;
        }
        if (method == 2) {
            // Methods 2 and 26 each take one decoded message object, which the codec has already
            // rebuilt from type byte 128 or 129.
            api.create((VlcCreateArgs) args.get(0));
            return null;
        }
        if (method == 26) {
            api.setDataSource((DataSourceMessage) args.get(0));
            return null;
        }
        Long playerId = VlcApiCodec.toLong(args.get(0));
        // value is the second argument, or null when only the player id is sent.
        Object value = args.size() > 1 ? args.get(1) : null;
        switch (method) {
            case 1: return api.getSpuTracks(playerId);
            case 3: api.setSpuTrack(playerId, VlcApiCodec.toLong(value)); return null;
            case 4: return api.getSpuTrack(playerId);
            case 5: api.setSpuDelay(playerId, VlcApiCodec.toLong(value)); return null;
            case 6: return api.getSpuDelay(playerId);
            // Adding a subtitle track takes a third argument, the Boolean at position 2, and
            // adding an audio track (method 16) does the same.
            case 7: api.addSubtitleTrack(playerId, (String) value, (Boolean) args.get(2)); return null;
            case 8: return api.getAudioTracksCount(playerId);
            case 9: return api.getAudioTracks(playerId);
            case 10: api.setAudioTrack(playerId, VlcApiCodec.toLong(value)); return null;
            case 11: api.seekTo(playerId, VlcApiCodec.toLong(value)); return null;
            case 12: return api.getAudioTrack(playerId);
            case 13: api.setAudioDelay(playerId, VlcApiCodec.toLong(value)); return null;
            case 14: api.dispose(playerId); return null;
            case 15: return api.getAudioDelay(playerId);
            case 16: api.addAudioTrack(playerId, (String) value, (Boolean) args.get(2)); return null;
            case 17: return api.getVideoTracksCount(playerId);
            case 18: return api.getVideoTracks(playerId);
            case 19: api.setVideoTrack(playerId, VlcApiCodec.toLong(value)); return null;
            case 20: return api.getVideoTrack(playerId);
            // The scale may arrive as an Integer or a Double, so any Number is accepted and
            // widened.
            case 21: api.setVideoScale(playerId, ((Number) value).doubleValue()); return null;
            case 22: return api.position(playerId);
            case 23: return api.getVideoScale(playerId);
            case 24: api.setVideoAspectRatio(playerId, (String) value); return null;
            case 25: return api.getVideoAspectRatio(playerId);
            case 27: return api.getAvailableRendererServices(playerId);
            case 28: api.startRendererScanning(playerId); return null;
            case 29: api.stopRendererScanning(playerId); return null;
            // Unknown numbers throw, and answer reports them as an error reply.
            default: throw new IllegalArgumentException("Unknown VlcPlayerApi method " + method);
        }
    }
}
