/*
 * Shows video from an ExoPlayer on a SurfaceView inside a black FrameLayout, as a Flutter platform
 * view that is driven by method calls from the event bridge. The constructor builds the player
 * with an OkHttp-backed media source, buffer sizes chosen by device memory, and extra TS extractor
 * flags, then attaches the surface, a player listener and this object as the bridge handler. Each
 * call to onMethodCall changes the player or returns a snapshot of its state. "open" resets the
 * video size and error fields, which "state" reads back. updateVideoSize resizes the surface from
 * the container size, fitMode and aspectRatio whenever the container is laid out or the fit mode
 * changes. dispose detaches the handler before releasing the player.
 */
package unnamed;

import static androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES;
import static androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.DefaultExtractorsFactory;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public final class ExoPlayerView implements MethodCallHandler, PlatformView {

    public final FrameLayout container;
    public final SurfaceView surfaceView;
    public final ExoPlayer player;
    public final EventBridge eventBridge;
    public final DisplayModeSwitcher displayModeSwitcher;
    public final Handler mainHandler;
    // 0 contain, 1 cover, 2 fill
    public int fitMode;

    /**
     * Zero or less means the video size is unknown, and updateVideoSize then makes the surface
     * fill the container.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Width divided by height, used for fitting; it starts at 1.0 and is not derived from
     * videoWidth or videoHeight in this class.
     */
    public float aspectRatio;
    public boolean opened;
    /**
     * Cleared by "open" and returned as "error" by "state".
     */
    public String errorMessage;

    public ExoPlayerView(Context context, int viewId, BinaryMessenger messenger) {
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        container.setFocusable(false);
        // Blocking descendant focus keeps the surface from taking focus away from other views.
        container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        surfaceView = new SurfaceView(context);
        surfaceView.setFocusable(false);

        // The channel name is built from viewId and the prefix, so each view instance gets its own
        // channel.
        eventBridge = new EventBridge(messenger, StringHelper.join(viewId, "syrotec/exo_"));
        mainHandler = new Handler(Looper.getMainLooper());
        aspectRatio = 1.0f;

        HttpCallFactory httpFactory = (HttpCallFactory) DeviceUtils.httpClient.getValue();
        OkHttpDataSource.Factory dataSourceFactory = new OkHttpDataSource.Factory(httpFactory)
                .setUserAgent("R4K/1.0");

        // With decoder fallback, the renderer can try another decoder when the first one fails to
        // initialise; extension renderers are also allowed.
        DefaultRenderersFactory renderersFactory = new ExoRenderersFactory(context)
                .setEnableDecoderFallback(true)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                .forceEnableMediaCodecAsynchronousQueueing();

        DefaultLoadControl loadControl;
        // Low-memory devices buffer 8 to 20 s and cap the buffer at 25,165,824 bytes. Playback
        // starts after 2 s of buffered media, or after 5 s following a rebuffer.
        if (DeviceUtils.isLowMemoryDevice(context)) {
            loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                            8_000,    // minBufferMs
                            20_000,   // maxBufferMs
                            2_000,    // bufferForPlaybackMs
                            5_000     // bufferForPlaybackAfterRebufferMs
                    )
                    .setTargetBufferBytes(3 * 8 * 1024 * 1024) // 24MB
                    .build();
        } else {
            // The other devices buffer 15 to 40 s and keep the builder's default byte target.
            loadControl =
                    new DefaultLoadControl.Builder()
                            .setBufferDurationsMs(
                                    15_000,   // minBufferMs
                                    40_000,   // maxBufferMs
                                    2_000,    // bufferForPlaybackMs
                                    5_000     // bufferForPlaybackAfterRebufferMs
                            )
                            .build();
        }

        // The TS flags let the extractor treat non-IDR keyframes as sync points and detect access
        // units itself. Constant-bitrate seeking allows seeking in streams that have no seek
        // index.
        final DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory()
                .setTsExtractorFlags(
                        FLAG_ALLOW_NON_IDR_KEYFRAMES
                                | FLAG_DETECT_ACCESS_UNITS)
                .setConstantBitrateSeekingEnabled(true);

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);

        // Every media item is loaded through the OkHttp data source and parsed with the extractors
        // configured above.
        player = new ExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory))
                .build();

        // The surface first fills the container; updateVideoSize later replaces these params with
        // the fitted size, and it stays centred.
        container.addView(surfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));

        // This listener runs on every layout of the container, so the surface is refitted after
        // each resize or rotation.
        container.addOnLayoutChangeListener((v, left, top, right, bottom,
                                             oldLeft, oldTop, oldRight, oldBottom) -> updateVideoSize());

        player.setVideoSurfaceView(surfaceView);
        player.addListener(new Listener(this));

        eventBridge.setHandler(this);

        displayModeSwitcher = new DisplayModeSwitcher(context, player);
    }

    @NonNull
    @Override
    public View getView() {
        return container;
    }

    @Override
    public void dispose() {
        eventBridge.setHandler(null);
        // The handler is cleared first so that no bridge call can reach the player once it is
        // released.
        displayModeSwitcher.restoreDisplayMode();
        player.release();
    }

    public void updateVideoSize() {
        int cw = container.getWidth();
        int ch = container.getHeight();
        // Before the first layout the sizes are zero, and returning here also avoids dividing by a
        // zero height below.
        if (cw == 0 || ch == 0) return;
        int w, h;
        // Fill mode, or an unknown video size, stretches the surface to the whole container
        // whatever the aspect.
        if (fitMode == 2 || videoWidth <= 0 || videoHeight <= 0) {
            w = cw;
            h = ch;
        } else {
            float containerWidth = cw;
            float containerHeight = ch;
            float videoAspect = aspectRatio;
            // Example: a 1000x1000 container has aspect 1.0 and a video aspect of 2.0 is wider.
            // Contain gives 1000x500, and cover gives 2000x1000, which overflows sideways and is
            // cropped by the centred gravity.
            float containerAspect = containerWidth / containerHeight;
            // match the container width when containing a wider video or covering a narrower one, else match its height
            boolean matchWidth = (fitMode == 0 && videoAspect > containerAspect)
                    || (fitMode == 1 && videoAspect <= containerAspect);
            if (matchWidth) {
                w = cw;
                h = (int) (cw / videoAspect);
            } else {
                w = (int) (ch * videoAspect);
                h = ch;
            }
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        // lp is the surface's own params object, changed in place. Comparing first avoids posting
        // a task when the size is unchanged.
        if (lp.width != w || lp.height != h) {
            lp.width = w;
            lp.height = h;
            lp.gravity = Gravity.CENTER;
            mainHandler.post(new SurfaceLayoutTask(this, 28, lp));
        }
    }

    @Override
    public void onMethodCall(MethodCall call, BridgeCallback callback) {
        // Any exception, such as a ClassCastException from an argument of the wrong type, fails
        // only this call through callback.error with the exception's message.
        try {
            switch (call.method) {
                case "open": {
                    String url = (String) call.argument("url");
                    // A missing url becomes an empty string, so Uri.parse still gets a non-null
                    // value.
                    if (url == null) url = "";
                    Number start = (Number) call.argument("startMs");
                    long startMs = start != null ? start.longValue() : 0L;
                    // These fields are reset so that "state" does not report the previous media's
                    // size or error.
                    errorMessage = null;
                    videoWidth = 0;
                    videoHeight = 0;
                    opened = false;
                    MediaItem.Builder mediaBuilder = new MediaItem.Builder().setUri(Uri.parse(url));
                    // A url matching ".m3u8" is tagged as HLS so the media source factory does not
                    // have to infer the type.
                    if (StringSearch.matches(url, ".m3u8", false))
                        mediaBuilder.setMimeType(MimeTypes.APPLICATION_M3U8);
                    // A start of zero or less maps to C.TIME_UNSET, which means the item's default
                    // start position.
                    player.setMediaItem(mediaBuilder.build(), startMs > 0 ? startMs : C.TIME_UNSET);
                    player.prepare();
                    player.setPlayWhenReady(true);
                    callback.success(null);
                    break;
                }
                case "pause":
                    player.pause();
                    callback.success(null);
                    break;
                case "play":
                    player.play();
                    callback.success(null);
                    break;
                case "stop":
                    // stop moves the player to idle. A later "play" only resumes output after
                    // prepare, which only "open" calls here.
                    player.stop();
                    callback.success(null);
                    break;
                case "seek": {
                    Number ms = (Number) call.argument("ms");
                    // A missing ms seeks to position 0.
                    player.seekTo(ms != null ? ms.longValue() : 0L);
                    callback.success(null);
                    break;
                }
                case "volume": {
                    Number volume = (Number) call.argument("v");
                    // The value is clamped to the range 0 to 1, so 1.5 becomes 1; a missing value
                    // means full volume.
                    player.setVolume(MathUtils.clamp(volume != null ? volume.floatValue() : 1f, 0f, 1f));
                    callback.success(null);
                    break;
                }
                case "speed": {
                    Number speed = (Number) call.argument("v");
                    // Speed is not clamped; a missing value resets it to 1x.
                    player.setPlaybackSpeed(speed != null ? speed.floatValue() : 1f);
                    callback.success(null);
                    break;
                }
                case "fit": {
                    // A non-integer value throws on this cast and is reported by the catch below.
                    Integer v = (Integer) call.argument("v");
                    fitMode = v != null ? v : 0;
                    updateVideoSize();
                    callback.success(null);
                    break;
                }
                case "state": {
                    // The idle state also counts as buffering, so "buffering" is true before
                    // "open" and after "stop". pos is clamped to zero or more, and an unknown
                    // duration is sent as 0.
                    Map<String, Object> response = MapUtils.ofPairs(
                            new Channel("playing", player.isPlaying()),
                            new Channel("buffering", player.getPlaybackState() == Player.STATE_BUFFERING
                                    || player.getPlaybackState() == Player.STATE_IDLE),
                            new Channel("ended", player.getPlaybackState() == Player.STATE_ENDED),
                            new Channel("pos", Math.max(0L, player.getCurrentPosition())),
                            new Channel("dur", player.getDuration() != C.TIME_UNSET
                                    ? player.getDuration()
                                    : 0L),
                            new Channel("w", videoWidth),
                            new Channel("h", videoHeight),
                            new Channel("error", errorMessage)
                    );
                    callback.success(response);
                    break;
                }
                default:
                    callback.notImplemented();
                    break;
            }
        } catch (Exception e) {
            callback.error(null, "exo", e.getMessage());
        }
    }
}
