/*
 * Drives the video player plugin through the UI endpoint of the engine that MainActivity starts,
 * in two message forms. Pigeon calls go to the API prefix plus the method name, encoded with
 * VlcApiCodec; map calls go to the shorter prefix with the default codec. openView has the
 * platform-views channel create a view of the plugin's type and subscribes to that view's event
 * channel, collecting event names by id. The tests create players over a local stream server, a
 * content provider and a file, set and read back audio tracks, volume and speed, and check the
 * error replies for unknown players and malformed map messages. Playback runs on other threads, so
 * tests wait for named events with Example.idleUntil.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import io.flutter.embedding.engine.DartEndpoint;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import launch.Example;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StreamServer;

/** The VLC player plugin as the UI calls it through the engine stand-in, registered by MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class VlcPlayerPluginTest {
    private static final String API = "dev.flutter.pigeon.flutter_vlc_player_platform_interface.VlcPlayerApi.";
    private static final String MAP_API = "dev.flutter.pigeon.VlcPlayerApi.";
    /**
     * The map form's reply for a call with nothing to return is a map whose "result" holds null.
     * singletonMap is used because Map.of rejects null values.
     */
    private static final Map<String, Object> NO_RESULT = Collections.singletonMap("result", null);

    private DartEndpoint ui;
    /** The event names (or "error:" + code) each player's event channel delivered, by view id. */
    private final Map<Integer, List<String>> events = new HashMap<>();

    @Before
    public void setUp() {
        // Each test starts MainActivity anew, which sets up the engine whose UI endpoint the
        // helpers use.
        ui = Example.startMain().flutterEngine.ui;
    }

    private static Object await(DartEndpoint.Reply reply) {
        return reply.await(5000, ShadowLooper::idleMainLooper);
    }

    /** A pigeon call: the reply list ([result] or [code, message, details]). */
    private List<?> pigeon(String method, Object... args) {
        // The arguments travel as one list. A one-element reply is a result; an error reply has
        // three elements, the second being "VlcApiError".
        return (List<?>) await(ui.sendMessage(API + method, Arrays.asList(args), VlcApiCodec.INSTANCE));
    }

    private Object result(String method, Object... args) {
        List<?> reply = pigeon(method, args);
        // Fails, printing the reply, when the call returned an error list instead of a single
        // result.
        assertEquals(reply.toString(), 1, reply.size());
        return reply.get(0);
    }

    /** A map-form (LegacyVlc) call with the keys and values given in pairs. */
    private Object map(String method, Object... pairs) {
        Map<String, Object> message = new HashMap<>();
        // Pairs are read two at a time: an odd count fails on the last key, and a repeated key
        // keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) message.put((String) pairs[i], pairs[i + 1]);
        return await(ui.sendMessage(MAP_API + method, message));
    }

    /** The UI shows a player view with this id and listens to its events. */
    private List<String> openView(int id) {
        // The platform-views create call answers with the id it was given.
        assertEquals(id, await(ui.invokeMethod("flutter/platform_views", "create",
                Map.of("id", id, "viewType", VlcPlayerPlugin.VIEW_TYPE))));
        // Synchronized so additions from the channel handler and reads by waitFor do not race.
        List<String> names = Collections.synchronizedList(new ArrayList<>());
        events.put(id, names);
        String channel = "flutter_video_plugin/getVideoEvents_" + id;
        ui.setMessageHandler(channel, (ByteMessageHandler) (buffer, reply) -> {
            // Each event is an envelope whose map carries the name under "event". An error
            // envelope surfaces as ValueException and is recorded as "error:" plus its tag, for
            // example "error:500" for a missing file.
            try {
                names.add((String) ((Map<?, ?>) StandardMethodCodec.DEFAULT.decodeEnvelope(buffer)).get("event"));
            } catch (ValueException error) {
                names.add("error:" + error.tag);
            }
            // Every event is acknowledged with an empty reply.
            reply.reply(null);
        });
        // Sending listen on the view's channel starts its event stream, as with any event channel.
        await(ui.invokeMethod(channel, "listen", null));
        return names;
    }

    /**
     * Pigeon create arguments: type 1 with autoPlay on and one network-caching option.
     */
    private static VlcCreateArgs createArgs(long id, String uri) {
        VlcCreateArgs args = new VlcCreateArgs();
        args.playerId = id;
        args.uri = uri;
        args.type = 1L;
        args.autoPlay = true;
        args.options = Arrays.asList("--network-caching=1500");
        return args;
    }

    /**
     * A setStreamUrl message. As dataSourcesOpenByKind uses it, type 2 opens a file path, type 3 a
     * content uri and type 0 an asset with an optional packageName.
     */
    private static DataSourceMessage source(long id, long type, String uri) {
        DataSourceMessage source = new DataSourceMessage();
        source.playerId = id;
        source.type = type;
        source.uri = uri;
        source.autoPlay = true;
        return source;
    }

    private static void waitFor(List<String> names, String name) {
        // Fails with the events seen so far if the name has not arrived within 5000 ms of real
        // time.
        assertTrue(names + " lacks " + name, Example.idleUntil(() -> names.contains(name), 5000));
    }

    @Test
    public void createsAPlayerOnAStreamUrlAndAnswersWhatWasSetInPigeonAndMapForm() {
        // Base URL of the local server on which the stream and audio-track URLs below are built.
        String base = StreamServer.start();
        List<String> pigeonEvents = openView(3);
        assertEquals(null, result("create", createArgs(3, base + "/c1/live.ts")));
        waitFor(pigeonEvents, "playing");
        // The first player's whole event history up to playing is exactly opening, buffering,
        // playing, in that order.
        assertEquals(Arrays.asList("opening", "buffering", "playing"), pigeonEvents);
        assertEquals(true, result("isPlaying", 3));
        // The live stream from the server reports not seekable, unlike the local file in
        // dataSourcesOpenByKind.
        assertEquals(false, result("isSeekable", 3));
        result("addAudioTrack", 3, base + "/c1/arabic.aac", false);
        // Two tracks are added; the one added with true is the one getAudioTrack then reports, id
        // 2.
        result("addAudioTrack", 3, base + "/c1/english.aac", true);
        result("setVolume", 3, 70);
        result("setPlaybackSpeed", 3, 1.5);
        // Tracks are keyed by id from 1 in the order they were added and named by the last path
        // segment of their URL.
        Map<Long, String> tracks = Map.of(1L, "arabic.aac", 2L, "english.aac");
        assertEquals(tracks, result("getAudioTracks", 3));
        assertEquals(2L, result("getAudioTrack", 3));
        // Numbers come back as Long and Double: setVolume 70 reads back as 70L, and speed 1.5 as
        // 1.5.
        assertEquals(70L, result("getVolume", 3));
        assertEquals(1.5, result("getPlaybackSpeed", 3));
        result("pause", 3);
        waitFor(pigeonEvents, "paused");
        assertEquals(false, result("isPlaying", 3));

        List<String> mapEvents = openView(4);
        // Map-form create takes the viewId, uri, type, autoPlay and hwAcc keys and answers
        // NO_RESULT. The pigeon call that follows reaches the same player, so both forms find
        // players by the same id.
        assertEquals(NO_RESULT, map("create", "viewId", 4, "uri", base + "/c2/live.ts", "type", 1,
                "autoPlay", true, "hwAcc", 2));
        waitFor(mapEvents, "playing");
        result("addAudioTrack", 4, base + "/c2/dub.aac", false);
        // A volume of 40.9 reads back below as 40, so the map form drops the fraction.
        assertEquals(NO_RESULT, map("setVolume", "viewId", 4, "volume", 40.9));
        assertEquals(NO_RESULT, map("setPlaybackSpeed", "viewId", 4, "speed", 0.5));
        // Map-form getters wrap their answer together with the viewId as a long; here the single
        // dub.aac track has id 1.
        assertEquals(Map.of("result", Map.of("viewId", 4L, "audios", Map.of(1L, "dub.aac"))), map("getAudioTracks", "viewId", 4));
        assertEquals(Map.of("result", Map.of("viewId", 4L, "audioTrackNumber", 1L)), map("getAudioTrack", "viewId", 4));
        assertEquals(40L, result("getVolume", 4));
        assertEquals(0.5, result("getPlaybackSpeed", 4));
        // Player 3 still reports 70, so the settings on player 4 left it alone.
        assertEquals(70L, result("getVolume", 3));
    }

    @Test
    public void unknownPlayersAndBadMapMessagesAnswerErrors() {
        // An id with no player gives a three-element error list whose first element ends with the
        // not-found text and whose second is "VlcApiError".
        List<?> unknown = pigeon("play", 99);
        assertEquals(3, unknown.size());
        assertTrue(unknown.get(0).toString(), unknown.get(0).toString().endsWith("Player with id 99 not found"));
        assertEquals("VlcApiError", unknown.get(1));
        // The map form reports the same error under "error", with the pigeon list's first element
        // as "code" and "VlcApiError" as "message".
        Map<?, ?> mapError = (Map<?, ?>) ((Map<?, ?>) map("getAudioTracks", "viewId", 99)).get("error");
        assertEquals(unknown.get(0), mapError.get("code"));
        assertEquals("VlcApiError", mapError.get("message"));

        // View 5 exists but has no player: play fails, yet getAudioTracks answers an empty map
        // instead of an error.
        openView(5);
        assertEquals("VlcApiError", pigeon("play", 5).get(1));
        assertEquals(Collections.emptyMap(), result("getAudioTracks", 5));
        // Malformed map messages come back as vlc-compat errors whose details name the Java
        // exception. A missing viewId, a position given as text, or a create without autoPlay give
        // IllegalArgumentException; a missing speed gives NullPointerException.
        assertEquals("IllegalArgumentException", compatError(map("play", "volume", 5)));
        assertEquals("IllegalArgumentException", compatError(map("seekTo", "viewId", 5, "position", "1s")));
        assertEquals("NullPointerException", compatError(map("setPlaybackSpeed", "viewId", 5)));
        assertEquals("IllegalArgumentException", compatError(map("create", "viewId", 5, "uri", "http://h/x", "type", 1)));

        // With autoPlay false the player is created but does not start.
        assertEquals(NO_RESULT, map("create", "viewId", 5, "uri", "http://h/x", "type", 1, "autoPlay", false));
        assertEquals(false, result("isPlaying", 5));
        // After dispose the id no longer resolves to a player.
        assertEquals(null, result("dispose", 5));
        assertEquals("VlcApiError", pigeon("isPlaying", 5).get(1));
        openView(6);
        result("create", createArgs(6, "http://h/x"));
        // After a map-form initialize, player 6 is no longer found.
        assertEquals(NO_RESULT, map("initialize"));
        assertEquals("VlcApiError", pigeon("isPlaying", 6).get(1));
    }

    /**
     * Unwraps a map-form error reply, checks that its code is vlc-compat and returns its details.
     */
    private static Object compatError(Object reply) {
        Map<?, ?> error = (Map<?, ?>) ((Map<?, ?>) reply).get("error");
        assertEquals("vlc-compat", error.get("code"));
        return error.get("details");
    }

    /** Serves one file for content://vlc.test/... */
    public static final class FileProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test sets the file before
         * registering the provider.
         */
        static File file;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every uri opens the same file read-only, whatever its path.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        /**
         * Reports the MPEG transport-stream type for any uri.
         */
        @Override public String getType(Uri uri) { return "video/mp2t"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void dataSourcesOpenByKind() throws Exception {
        // A temporary .ts file holding 188 zero bytes serves as both the file source and the
        // provider's content.
        File video = File.createTempFile("clip", ".ts");
        Files.write(video.toPath(), new byte[188]);
        FileProvider.file = video;
        Robolectric.setupContentProvider(FileProvider.class, "vlc.test");
        List<String> names = openView(7);
        VlcCreateArgs args = createArgs(7, "http://h/x");
        // Created with autoPlay off, so the setStreamUrl calls below are what start playback.
        args.autoPlay = false;
        result("create", args);

        // Type 2 opens a file path, and a file source reports seekable.
        result("setStreamUrl", source(7, 2, video.getPath()));
        waitFor(names, "playing");
        assertEquals(true, result("isSeekable", 7));
        // A path that does not exist still gets a successful answer to the call, but the event
        // channel then delivers error:500 and playback stops.
        result("setStreamUrl", source(7, 2, video.getPath() + ".gone"));
        waitFor(names, "error:500");
        assertEquals(false, result("isPlaying", 7));

        // Type 3 opens a content uri through the provider registered above. idleUntil's own answer
        // is ignored, and the next assertion checks playing.
        result("setStreamUrl", source(7, 3, "content://vlc.test/clip"));
        Example.idleUntil(() -> Boolean.TRUE.equals(result("isPlaying", 7)), 5000);
        assertEquals(true, result("isPlaying", 7));
        // An unreadable content uri or a missing asset sets no media: the player stops and stays so,
        // and the UI is answered with the error.
        assertEquals("VlcApiError", pigeon("setStreamUrl", source(7, 3, "content://nobody/clip")).get(1));
        waitFor(names, "stopped");
        // Cleared so the check below sees only events caused by the asset calls.
        names.clear();
        // Type 0 opens an asset by path, with or without a packageName. Neither asset exists, so
        // both calls fail at once and, as the empty list shows, emit no events.
        DataSourceMessage asset = source(7, 0, "videos/intro.mp4");
        asset.packageName = "intro_pkg";
        assertEquals("VlcApiError", pigeon("setStreamUrl", asset).get(1));
        assertEquals("VlcApiError", pigeon("setStreamUrl", source(7, 0, "videos/intro.mp4")).get(1));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.emptyList(), names);
        assertEquals(false, result("isPlaying", 7));
    }
}
