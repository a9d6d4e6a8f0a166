/*
 * Each channel is bound to one handler together with its method number. handle decodes the
 * argument list, calls the matching PluginDispatcher method and hands the result or the failure to
 * VlcApiCodec.answer.
 */
package unnamed;

import java.util.List;

/**
 * Answers one VlcPlayerApi channel (playback, volume, speed, snapshot, renderers and recording;
 * VlcReplyHandler has the others): the number picks the API method, the message is the list of
 * its arguments, and the reply is [result] or [code, message, details].
 */
public final class VlcCallHandler implements MessageHandler {
    private final PluginDispatcher api;
    private final int method;

    public VlcCallHandler(PluginDispatcher api, int method) {
        this.api = api;
        this.method = method;
    }

    @Override
    public void handle(Object message, PrimaryEngine reply) {
        // The message is cast to a list without a null check: a null message fails at args.get,
        // and answer turns that into an error reply.
        VlcApiCodec.answer(reply, () -> call((List<?>) message));
    }

    private Object call(List<?> args) {
        Long playerId = VlcApiCodec.toLong(args.get(0));
        // Every method here takes the player id first and at most one more argument; value is null
        // when none is sent.
        Object value = args.size() > 1 ? args.get(1) : null;
        switch (method) {
            case 0: return api.getRendererDevices(playerId);
            case 1: api.castToRenderer(playerId, (String) value); return null;
            case 2: return api.startRecording(playerId, (String) value);
            case 3: return api.duration(playerId);
            case 4: return api.stopRecording(playerId);
            case 5: api.play(playerId); return null;
            case 6: api.pause(playerId); return null;
            case 7: api.stop(playerId); return null;
            case 8: return api.isPlaying(playerId);
            case 9: return api.isSeekable(playerId);
            case 10: api.setLooping(playerId, (Boolean) value); return null;
            case 11: api.setVolume(playerId, VlcApiCodec.toLong(value)); return null;
            case 12: return api.getVolume(playerId);
            // The speed arrives as some Number, so doubleValue accepts either an Integer or a
            // Double from the codec.
            case 13: api.setPlaybackSpeed(playerId, ((Number) value).doubleValue()); return null;
            case 14: return api.getPlaybackSpeed(playerId);
            case 15: return api.takeSnapshot(playerId);
            case 16: return api.getSpuTracksCount(playerId);
            // An unknown number throws, which answer reports as an error reply instead of leaving
            // the call unanswered.
            default: throw new IllegalArgumentException("Unknown VlcPlayerApi method " + method);
        }
    }
}
