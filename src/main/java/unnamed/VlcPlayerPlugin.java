/*
 * Connects the VLC API to the UI and serves as the platform-view factory. register prepares the
 * asset loader, builds the dispatcher that holds the players and two asset resolvers, binds the
 * API channels and registers the view type. create puts each new VlcPlayer into the dispatcher's
 * player table under its view id.
 */
package unnamed;

import android.content.Context;
import android.util.LongSparseArray;

import com.syrotec.app.MainActivity;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * The VLC player plugin. register builds its API (PluginDispatcher kind 19: the players by id and
 * the resolvers of app and package assets), answers the UI on the VlcPlayerApi channels
 * (setUpVlcPlayerApi) and makes the players: each platform view of type
 * "flutter_video_plugin/getVideoView" is a new VlcPlayer under the view's id, which `create` then
 * sets up.
 */
public final class VlcPlayerPlugin implements PlatformViewFactory {
    public static final String VIEW_TYPE = "flutter_video_plugin/getVideoView";

    public final PluginDispatcher api;
    public final BinaryMessenger messenger;

    public VlcPlayerPlugin(PluginDispatcher api, BinaryMessenger messenger) {
        this.api = api;
        this.messenger = messenger;
    }

    /**
     * The host's engine holds the platform views: when the context is the main screen, the player
     * view type is registered with it, as a plugin binding's view registry would take it.
     */
    public static VlcPlayerPlugin register(Context context, BinaryMessenger messenger) {
        AssetLoader loader = (AssetLoader) PluginDispatcher.getLoaderInstance().first;
        // The loader's initialization is started with this context before the two resolvers are
        // built on it.
        loader.startInitialization(context);
        PluginDispatcher api = new PluginDispatcher(19);
        api.second = new AssetResolver(loader);
        api.third = new AssetResolver(loader);
        PluginDispatcher.setUpVlcPlayerApi(messenger, api);
        VlcPlayerPlugin plugin = new VlcPlayerPlugin(api, messenger);
        // Any other context skips the view registration; the API channels are bound either way.
        if (context instanceof MainActivity) {
            ((MainActivity) context).flutterEngine.platformViews.registerViewFactory(VIEW_TYPE, plugin);
        }
        return plugin;
    }

    /** A player left under the same id (never disposed through the API) is released first. */
    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // The table is keyed by long ids, and the int view id widens: view 7 becomes key 7L.
        LongSparseArray players = (LongSparseArray) api.first;
        VlcPlayer old = (VlcPlayer) players.get(viewId);
        // Disposing the old player releases its native objects and event channels before the new
        // player reopens channels with the same names.
        if (old != null) old.dispose();
        VlcPlayer player = new VlcPlayer(viewId, context, messenger);
        players.put(viewId, player);
        return player;
    }
}
