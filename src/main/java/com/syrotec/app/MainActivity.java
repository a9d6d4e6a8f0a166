/*
 * Builds the screen around one engine in onCreate and wires every channel handler and plugin
 * before the UI can call in. It publishes its layout and live channel through static fields, and
 * onDestroy clears those only while they still point at this instance's objects. Opening the
 * player is a round trip: openPlayer puts the request in the shared store under a random key,
 * keeps the reply in pendingPlayerResult and launches the player, and onActivityResult answers
 * that reply once and clears it. Back presses go to the UI rather than closing the activity.
 */
package com.syrotec.app;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.veltavia.syrotec.ActivationActivity;
import com.veltavia.syrotec.MobileLiveControls;

import io.flutter.embedding.engine.FlutterEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import unnamed.BannerHelper;
import unnamed.BridgeCallback;
import unnamed.CanonicalBridge;
import unnamed.Channel;
import unnamed.EngineMessenger;
import unnamed.EventBridge;
import unnamed.ExoPlayerView;
import unnamed.FlutterHostView;
import unnamed.MatchBannerHandler;
import unnamed.MessagingPlugin;
import unnamed.MethodCall;
import unnamed.PlayerRequest;
import unnamed.PlayerRequestStore;
import unnamed.SecureStoragePlugin;
import unnamed.SharedPreferencesPlugin;
import unnamed.VlcPlayerPlugin;

/**
 * The main screen: hosts the UI on the Flutter engine stand-in, registers the native channels and
 * the plugins, opens the player for the UI and hands the player's result back to it.
 * Channels: "syrotec/app" (openPlayer, activation), "syrotec/banner" (matchBanner), "syrotec/live"
 * (the live menu's calls to the UI), platform view type "syrotec/exo" (ExoPlayerView).
 */
public final class MainActivity extends Activity {
    /** The index reported when the player's result carries none. */
    public static final int NO_VALUE = -1;
    /**
     * Request code of the player launch; onActivityResult ignores results that carry any other
     * code.
     */
    public static final int PLAYER_REQUEST = 4242;

    public FlutterEngine flutterEngine;
    public FlutterHostView flutterView;
    public FrameLayout layout;
    /** The pending reply of the UI's open-player call; non-null while the player is open for it. */
    public BridgeCallback pendingPlayerResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine comes first because every bridge and plugin registered below needs its
        // messenger.
        flutterEngine = new FlutterEngine(this);
        EngineMessenger messenger = flutterEngine.messenger;
        layout = new FrameLayout(this);
        flutterView = new FlutterHostView(this, flutterEngine);
        layout.addView(flutterView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        flutterView.requestFocus();
        // Weak, so the static field does not keep a destroyed screen's layout alive; onDestroy
        // clears it only if it still holds this layout.
        BannerHelper.layoutRef = new WeakReference(layout);

        // openPlayer and activation are handled here; any other method gets notImplemented.
        new EventBridge(messenger, "syrotec/app").setHandler(this::onMethodCall);
        new EventBridge(messenger, "syrotec/banner").setHandler(new MatchBannerHandler(0));
        // Only SystemNavigator.pop is handled: it finishes the activity, which closes the screen
        // after onBackPressed has handed Back to the UI.
        new EventBridge(messenger, "flutter/platform").setHandler((call, result) -> {
            if (!call.method.equals("SystemNavigator.pop")) {
                result.notImplemented();
                return;
            }
            finish();
            result.success(null);
        });
        // A newer screen overwrites this static; onDestroy compares messengers so it clears only
        // its own channel.
        CanonicalBridge.channel = new EventBridge(messenger, "syrotec/live");
        // Each platform view of this type gets its own ExoPlayerView, which shares the engine's
        // messenger.
        flutterEngine.platformViews.registerViewFactory("syrotec/exo",
                (context, viewId, args) -> new ExoPlayerView(context, viewId, messenger));

        // The plugins, as the engine's plugin registrant would register them.
        SecureStoragePlugin.register(this, messenger);
        VlcPlayerPlugin.register(this, messenger);
        SharedPreferencesPlugin.register(this, messenger);
        MessagingPlugin.register(this, messenger);
    }

    private void onMethodCall(MethodCall call, BridgeCallback result) {
        switch (call.method) {
            case "openPlayer":
                openPlayer(call, result);
                return;
            case "activation":
                ActivationActivity.open(this);
                result.success(null);
                return;
            default:
                result.notImplemented();
        }
    }

    /**
     * Builds the PlayerRequest from the call's fields, hands it to the player through the request
     * store under a new key, and opens the player; the call is answered when the player ends.
     */
    private void openPlayer(MethodCall call, BridgeCallback result) {
        // Only one round trip runs at a time: a second openPlayer while the first is unanswered is
        // refused, so the first reply is not lost.
        if (pendingPlayerResult != null) {
            result.error(null, "busy", "The player is already open");
            return;
        }
        PlayerRequest request = new PlayerRequest();
        request.channelUrls = list(call, "channelUrls");
        request.channelNames = list(call, "channelNames");
        // Any numeric type from the UI is accepted through Number; a missing value selects 0.
        Number index = (Number) call.argument("selectedIndex");
        request.selectedIndex = index == null ? 0 : index.intValue();
        List<?> disabled = list(call, "channelDisabled");
        // A flag is true only for Boolean.TRUE, so null and non-boolean entries count as not
        // disabled; e.g. [true, null, "x"] gives {true, false, false}.
        request.channelDisabled = new boolean[disabled.size()];
        for (int i = 0; i < disabled.size(); i++) request.channelDisabled[i] = Boolean.TRUE.equals(disabled.get(i));
        request.dubLabels = list(call, "dubLabels");
        request.dubSourceIds = list(call, "dubSourceIds");
        request.vod = Boolean.TRUE.equals(call.argument("vod"));
        request.dubTags = list(call, "dubTags");
        request.channelSubtitles = list(call, "channelSubtitles");
        request.keys = list(call, "keys");
        request.values = list(call, "values");
        Object heading = call.argument("heading");
        Object subtitle = call.argument("subtitle");
        // Absent texts become empty strings; any other value becomes its toString.
        request.heading = heading == null ? "" : heading.toString();
        request.subtitle = subtitle == null ? "" : subtitle.toString();

        // Only this key and the index travel in the intent; the lists stay in the shared store.
        String key = UUID.randomUUID().toString();
        // There is one pending slot, so a newer request replaces an older one; the write holds the
        // store's lock.
        synchronized (PlayerRequestStore.INSTANCE) {
            PlayerRequestStore.pending = new Channel(key, request);
        }
        Intent intent = new Intent(this, Player4KActivity.class)
                .putExtra("syrotec.player.request", key)
                .putExtra("index", request.selectedIndex);
        // touchDevice decides whether the live intent is set up for touch controls.
        MobileLiveControls.prepareLiveIntent(intent, touchDevice());
        // Set before the launch: an in-place folder switch answers it from the open player.
        pendingPlayerResult = result;
        MobileLiveControls.launchNative(this, intent, PLAYER_REQUEST);
        MobileLiveControls.afterLiveLaunch(this, intent);
    }

    /**
     * A missing or non-list argument gives an empty list, so the request's list fields are never
     * null; the copy detaches them from the call's list.
     */
    private static ArrayList list(MethodCall call, String key) {
        Object value = call.argument(key);
        return value instanceof List ? new ArrayList((List<?>) value) : new ArrayList();
    }

    /** A touch screen that is not a TV: the player's touch controls and static transitions apply. */
    private boolean touchDevice() {
        PackageManager packages = getPackageManager();
        UiModeManager modes = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // Either a television UI mode or the leanback feature counts as a TV; the UI mode service
        // may be absent, hence the null check.
        boolean tv = (modes != null && modes.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                || packages.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        return packages.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN) && !tv;
    }

    /** The player's result answers the UI's open-player call as {index, action, error, catId}. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PLAYER_REQUEST) return;
        BridgeCallback result = pendingPlayerResult;
        // Cleared before replying, so the reply is sent at most once and a new openPlayer is
        // accepted afterwards.
        pendingPlayerResult = null;
        // With no pending reply there is nothing to answer.
        if (result == null) return;
        Map<String, Object> reply = new LinkedHashMap<>();
        // Missing data gives the defaults; e.g. a player that ends without a result intent replies
        // {index: -1, action: "back", error: null, catId: null}, in that key order.
        reply.put("index", data == null ? NO_VALUE : data.getIntExtra("index", NO_VALUE));
        reply.put("action", data == null || data.getStringExtra("action") == null ? "back" : data.getStringExtra("action"));
        reply.put("error", data == null ? null : data.getStringExtra("error"));
        reply.put("catId", data == null ? null : data.getStringExtra("catId"));
        result.success(reply);
    }

    /** Back goes to the UI's navigator; the UI closes the screen with SystemNavigator.pop. */
    @Override
    public void onBackPressed() {
        // Builds a new bridge on each press and sends popRoute without waiting for a reply.
        new EventBridge(flutterEngine.messenger, "flutter/navigation").invokeMethod("popRoute", null, null);
    }

    @Override
    protected void onDestroy() {
        // Each static is cleared only while it belongs to this screen, so a newer screen's values
        // survive this teardown.
        if (BannerHelper.layoutRef != null && BannerHelper.layoutRef.get() == layout) BannerHelper.layoutRef = null;
        if (CanonicalBridge.channel != null && CanonicalBridge.channel.messenger == flutterEngine.messenger) CanonicalBridge.channel = null;
        if (MessagingPlugin.channel != null && MessagingPlugin.channel.messenger == flutterEngine.messenger) MessagingPlugin.channel = null;
        // The engine is destroyed only after the statics stop referring to it.
        flutterEngine.destroy();
        super.onDestroy();
    }
}
