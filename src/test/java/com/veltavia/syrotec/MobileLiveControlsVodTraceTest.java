/*
 * Checks which URLs go through the VOD transport: EvoVodPolicy.useFor refuses a live path and a
 * movie path without a file. A player built on a live URL uses the plain transport, while a movie
 * file URL uses the VOD one. Its trace then records attachment, load start and the first frame,
 * and the server sees the request. Disposing adds "disposed".
 */
package com.veltavia.syrotec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import launch.DeviceCodecs;
import launch.Example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StreamServer;
import unnamed.EvoVodPolicy;

/** The UI's video player plugin's calls: a VOD URL through EvoVodHttp, traced; a live URL refused. */
@RunWith(RobolectricTestRunner.class)
public class MobileLiveControlsVodTraceTest {
    @Test
    public void vodUrlPlaysThroughEvoVodHttpAndTheTraceLogsLoadAndFirstFrame() {
        // Codecs are registered before any player is built.
        DeviceCodecs.register();
        String base = StreamServer.start();
        assertFalse(EvoVodPolicy.useFor(base + "/live/user/pass/live.ts"));
        assertFalse(EvoVodPolicy.useFor(base + "/movie/user/pass/"));
        Example.VideoPlayer live = new Example.VideoPlayer(RuntimeEnvironment.getApplication(), base + "/live/user/pass/live.ts");
        assertFalse(live.vodTransport);
        live.dispose();

        Example.VideoPlayer vod = new Example.VideoPlayer(RuntimeEnvironment.getApplication(), base + "/movie/user/pass/live.ts");
        assertTrue(vod.vodTransport);
        // Waits up to 10 seconds for the first frame to be traced.
        assertTrue(Example.idleUntil(() -> Example.traced("first_frame"), 10000));
        assertTrue(Example.traced("attached") && Example.traced("onLoadStarted task="));
        assertTrue(StreamServer.hits("/movie/user/pass/live.ts") > 0);
        vod.dispose();
        assertTrue(Example.traced("disposed"));
    }
}
