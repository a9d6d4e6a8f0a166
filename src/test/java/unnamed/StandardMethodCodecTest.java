/*
 * Exercises the method-call and event-stream channel machinery end to end inside Robolectric. A
 * FlutterEngine is built on the test application, and its ui endpoint acts as the caller, while
 * EventBridge and PluginDispatcher handlers answer on the engine's messenger. Each test registers
 * a handler under a channel name, sends calls through ui and waits on the returned Reply with
 * done. The tests check that values survive encoding both ways, that failures and absent handlers
 * come back as error or not-implemented replies, and that an event stream delivers only to its
 * current listener.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.DartEndpoint;
import io.flutter.embedding.engine.FlutterEngine;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Codecs and channels through the engine stand-in: method calls, envelopes, event streams. */
@RunWith(RobolectricTestRunner.class)
public class StandardMethodCodecTest {
    /**
     * One engine per test instance; JUnit builds a new instance for each test method, so handlers
     * registered in one test are not seen by another.
     */
    private final FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
    private final DartEndpoint ui = engine.ui;

    /**
     * Waits up to 5000 ms for the reply and passes main-looper idling as the step to run while
     * waiting, so handler work posted there can run. It returns the same reply, so a test can read
     * the value or error fields in one expression.
     */
    private static DartEndpoint.Reply done(DartEndpoint.Reply reply) {
        reply.await(5000, ShadowLooper::idleMainLooper);
        return reply;
    }

    @Test
    public void methodCallRoundTripKeepsEveryStandardType() {
        // The echo handler answers with the two-element list [method, arguments], so the test
        // checks both the method name and the argument list that arrived.
        new EventBridge(engine.messenger, "syrotec/echo").setHandler((call, result) -> result.success(Arrays.asList(call.method, call.arguments)));
        Map<Object, Object> nested = new LinkedHashMap<>();
        nested.put(7, Arrays.asList("x", null, 2.5));
        // One value of each kind the codec must carry: null, both booleans, an int, longs up to
        // Long.MAX_VALUE, a BigInteger beyond long range, a double, a non-ASCII string, five typed
        // arrays, a map with an int key and a null inside its list, and a 300-character string
        // made by replacing 300 zero chars with 'a'.
        Object[] values = {null, true, false, 42, -7L, Long.MAX_VALUE, new BigInteger("123456789012345678901234567890"),
                3.25, "نص ✓", new byte[]{1, -2, 3}, new int[]{1, -1, Integer.MAX_VALUE}, new long[]{Long.MIN_VALUE, 5},
                new double[]{0.5, -1e300}, new float[]{1.5f, -2f}, nested, new String(new char[300]).replace('\0', 'a')};
        // values keeps the originals for comparison, while args is the list that travels.
        List<Object> args = new ArrayList<>(Arrays.asList(values));
        List<?> echoed = (List<?>) done(ui.invokeMethod("syrotec/echo", "echo", args)).value;
        assertEquals("echo", echoed.get(0));
        List<?> back = (List<?>) echoed.get(1);
        // Arrays compare by identity under assertEquals, so each primitive array type gets its
        // matching assertArrayEquals. The float and double ones use a delta of 0, which demands
        // exact equality after the round trip; everything else, the nested map included, must be
        // equal by equals.
        for (int i = 0; i < values.length; i++) {
            Object expected = values[i], actual = back.get(i);
            if (expected instanceof byte[]) assertArrayEquals((byte[]) expected, (byte[]) actual);
            else if (expected instanceof int[]) assertArrayEquals((int[]) expected, (int[]) actual);
            else if (expected instanceof long[]) assertArrayEquals((long[]) expected, (long[]) actual);
            else if (expected instanceof double[]) assertArrayEquals((double[]) expected, (double[]) actual, 0);
            else if (expected instanceof float[]) assertArrayEquals((float[]) expected, (float[]) actual, 0);
            else assertEquals("value " + i, expected, actual);
        }
    }

    @Test
    public void errorsAndMissingHandlersComeBackAsEnvelopes() {
        // Two paths: method "throw" raises inside the handler, and every other method reports
        // through result.error, which takes details first, then code, then message.
        new EventBridge(engine.messenger, "syrotec/fail").setHandler((call, result) -> {
            if (call.method.equals("throw")) throw new IllegalStateException("boom");
            result.error(Arrays.asList(1, 2), "bad", "went wrong");
        });
        DartEndpoint.Reply error = done(ui.invokeMethod("syrotec/fail", "error", null));
        assertEquals("bad", error.errorCode);
        assertEquals("went wrong", error.errorMessage);
        assertEquals(Arrays.asList(1, 2), error.errorDetails);
        // An exception thrown in the handler does not reach the caller as an exception: the reply
        // carries code "error" and the exception's message.
        DartEndpoint.Reply thrown = done(ui.invokeMethod("syrotec/fail", "throw", null));
        assertEquals("error", thrown.errorCode);
        assertEquals("boom", thrown.errorMessage);
        // No handler is registered on this channel, so the reply is flagged notImplemented instead
        // of carrying an error code.
        assertTrue(done(ui.invokeMethod("syrotec/none", "x", null)).notImplemented);
    }

    @Test
    public void eventChannelStreamsUntilCancelledOnce() {
        // A raw handler on the ui side records each event envelope as the default codec decodes
        // it; a null message would be recorded as "end".
        List<Object> events = new ArrayList<>();
        ui.setMessageHandler("syrotec/events", (ByteMessageHandler) (message, reply) ->
                events.add(message == null ? "end" : StandardMethodCodec.DEFAULT.decodeEnvelope(message)));
        List<StreamSink> sinks = new ArrayList<>();
        // A one-element array lets the anonymous handler increment a counter captured from the
        // method.
        int[] cancels = {0};
        new PluginDispatcher(engine.messenger, "syrotec/events").setStreamHandler(new EventStreamHandler() {
            @Override public void onListen(StreamSink sink) { sinks.add(sink); sink.success("first"); }
            @Override public void onCancel() { cancels[0]++; }
        });
        // The first listen starts a stream: onListen stores sink 0 and emits "first".
        assertNull(done(ui.invokeMethod("syrotec/events", "listen", null)).errorCode);
        // A second listen while a stream is active cancels it, so onCancel runs once, then starts
        // a new stream whose onListen stores sink 1 and emits "first" again.
        done(ui.invokeMethod("syrotec/events", "listen", null));
        assertEquals(1, cancels[0]);
        // Events sent through the replaced sink 0 are dropped, while sink 1 is live, so only 2
        // reaches the ui.
        sinks.get(0).success("stale");
        sinks.get(1).success(2);
        // This cancel ends the stream. Later sends on sink 1 are dropped too, and a second cancel
        // finds no stream and answers with an error message.
        assertNull(done(ui.invokeMethod("syrotec/events", "cancel", null)).errorCode);
        sinks.get(1).success("after cancel");
        assertEquals("No active stream to cancel", done(ui.invokeMethod("syrotec/events", "cancel", null)).errorMessage);
        // Net trace: "first" from each listen and 2 from the live sink. Nothing comes from the
        // stale sink or after the cancel, and there is no "end", so a cancel from the ui side
        // sends no end-of-stream message.
        assertEquals(Arrays.asList("first", "first", 2), events);
    }
}
