/*
 * Stand-in for the device's media codecs under Robolectric: registers an H.264 video decoder and
 * an AAC audio decoder with Robolectric's ShadowMediaCodecList and ShadowMediaCodec so ExoPlayer
 * finds and runs them. The video decoder hands each access unit on as its frame; the audio
 * decoder turns each AAC frame into the 1024 samples of silent 16-bit PCM it stands for, so audio
 * output advances at the stream's real pace.
 */
package launch;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** Registers the stand-in decoders; call once per test (Robolectric resets them between tests). */
public final class DeviceCodecs {
    /**
     * Input and output buffer size for both decoders. A stereo AAC frame's output of 1024 × 2 × 2
     * = 4096 bytes fits well within it.
     */
    private static final int BUFFER_SIZE = 150_000;

    private DeviceCodecs() {}

    public static void register() {
        add("standin.avc.decoder", MediaFormat.MIMETYPE_VIDEO_AVC, false);
        add("standin.aac.decoder", MediaFormat.MIMETYPE_AUDIO_AAC, true);
    }

    /**
     * Builds a decoder-only description for the mime type and adds it to the shadow codec list so
     * format queries find it. It then installs the processing behaviour under the same name in the
     * shadow codec.
     */
    private static void add(String name, String mime, boolean audio) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(false);
        if (audio) {
            // Audio advertises only AAC LC with level 0; video advertises AVC High at level 5.1
            // with the flexible YUV 420 color format.
            caps.setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {
                    level(MediaCodecInfo.CodecProfileLevel.AACObjectLC, 0) });
        } else {
            caps.setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {
                    level(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh, MediaCodecInfo.CodecProfileLevel.AVCLevel51) })
                    .setColorFormats(new int[] { MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible });
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name)
                .setIsEncoder(false).setCapabilities(caps.build()).build());
        // The video path copies the whole input buffer into the output unchanged.
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(BUFFER_SIZE, BUFFER_SIZE,
                audio ? new AacDecoder() : (in, out) -> out.put(in)));
    }

    private static MediaCodecInfo.CodecProfileLevel level(int profile, int level) {
        MediaCodecInfo.CodecProfileLevel l = new MediaCodecInfo.CodecProfileLevel();
        l.profile = profile;
        l.level = level;
        return l;
    }

    /** One AAC frame in, 1024 silent samples per channel out. */
    private static final class AacDecoder implements ShadowMediaCodec.CodecConfig.Codec {
        /**
         * Stereo until configuration supplies a channel count.
         */
        private int channels = 2;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, android.media.MediaCrypto crypto, int flags) {
            if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            // An empty input, such as an end-of-stream buffer, produces no output.
            if (!in.hasRemaining()) return;
            // Marks the whole frame as consumed without reading its contents.
            in.position(in.limit());
            // Zero bytes for 1024 samples of 2 bytes per channel: 4096 bytes for stereo, 2048 for
            // mono.
            out.put(new byte[1024 * 2 * channels]);
        }
    }
}
