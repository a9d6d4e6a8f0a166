/*
 * Drives MainActivity through the engine's UI endpoint under Robolectric. The tests send method
 * calls on the app channel, start the activities those calls request and check what comes back.
 * They also check key routing and SystemNavigator.pop.
 */
package com.syrotec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.veltavia.syrotec.ActivationActivity;

import io.flutter.embedding.engine.DartEndpoint;
import io.flutter.embedding.engine.FlutterEngine;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import launch.DeviceCodecs;
import launch.Example;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.StreamServer;
import unnamed.ByteMessageHandler;

/** The main screen as the UI drives it through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final List<String> routes = new ArrayList<>();

    @After
    public void tearDown() {
        // onCreate is a static hook on the engine, so it is cleared after each test to keep one
        // test's handlers out of the next.
        FlutterEngine.onCreate = null;
    }

    private static Object await(DartEndpoint.Reply reply) {
        // Waits up to 5000 ms, idling the main looper meanwhile so replies posted there can
        // complete.
        return reply.await(5000, ShadowLooper::idleMainLooper);
    }

    @Test
    public void playerOpensOnTheListAndItsResultReturnsToTheUiAsAMap() {
        DeviceCodecs.register();
        String base = StreamServer.start();
        MainActivity main = Example.startMain();
        DartEndpoint ui = main.flutterEngine.ui;
        List<String> urls = Arrays.asList(base + "/c1/live.ts", base + "/c2/live.ts");
        DartEndpoint.Reply open = ui.invokeMethod("syrotec/app", "openPlayer", Example.playerRequest(urls, 1, "sports"));
        ShadowLooper.idleMainLooper();
        // The open call stays pending while the player is showing; it completes only when the
        // player's result comes back.
        assertFalse(open.isDone());
        DartEndpoint.Reply second = ui.invokeMethod("syrotec/app", "openPlayer", Example.playerRequest(urls, 0, "x"));
        await(second);
        // A second openPlayer made while one is pending is refused with the error code "busy".
        assertEquals("busy", second.errorCode);

        ActivityController<Player4KActivity> player = Example.startRequestedPlayer(main);
        assertEquals(urls, player.get().channelUrls);
        // The request's selected index 1 reaches the player as its starting channel.
        assertEquals(1, player.get().selection.index);
        player.get().onBackPressed();
        Example.returnResult(main, player.get());
        Map<?, ?> result = (Map<?, ?>) await(open);
        assertEquals(1, result.get("index"));
        assertEquals("back", result.get("action"));
        assertNull(result.get("error"));
        // The category id given with the request, "sports", comes back in the result map along
        // with the player's index and action.
        assertEquals("sports", result.get("catId"));
        // Delivering the result clears the pending slot.
        assertNull(main.pendingPlayerResult);
        player.pause().stop().destroy();
    }

    @Test
    public void activationBackAndUnhandledKeysGoWhereTheUiSends() {
        // Installed before startMain so the navigation handler exists from the engine's creation;
        // each popRoute is recorded in routes.
        FlutterEngine.onCreate = engine -> engine.ui.setMethodHandler("flutter/navigation", (call, result) -> {
            routes.add(call.method);
            result.success(null);
        });
        MainActivity main = Example.startMain();
        DartEndpoint ui = main.flutterEngine.ui;
        await(ui.invokeMethod("syrotec/app", "activation", null));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("activation_recovery", false));

        // A key the UI leaves unhandled goes on to the activity: back reaches the UI's navigator.
        pressBack(main);
        assertEquals(Arrays.asList("popRoute"), routes);
        // A key the UI handles stops there.
        ui.setMessageHandler("flutter/keydata", (ByteMessageHandler) (message, reply) -> reply.reply(ByteBuffer.allocateDirect(1).put((byte) 1)));
        pressBack(main);
        assertEquals(1, routes.size());

        await(ui.invokeMethod("flutter/platform", "SystemNavigator.pop", null));
        assertTrue(main.isFinishing());
    }

    private static void pressBack(MainActivity main) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Both the down and the up event must report handled, and the looper is idled after
            // each so the asynchronous key reply is processed before the next event.
            assertTrue(main.flutterView.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK)));
            ShadowLooper.idleMainLooper();
        }
    }
}
