package unnamed;

import org.videolan.libvlc.RendererDiscoverer;
import org.videolan.libvlc.RendererItem;

import java.util.HashMap;

/**
 * A VLC player's renderer discovery events: a renderer found is kept on the player (for
 * castToRenderer) and reported "attached", one gone is dropped and reported "detached", each with
 * its name and display name, on the player's renderer event channel.
 */
public final class RendererEventListener implements RendererDiscoverer.EventListener {
    public final VlcPlayer player;

    public RendererEventListener(VlcPlayer player) {
        this.player = player;
    }

    @Override
    public void onEvent(RendererDiscoverer.Event event) {
        RendererItem item = event.getItem();
        HashMap<String, Object> message = new HashMap<>();
        switch (event.type) {
            case RendererDiscoverer.Event.ItemAdded:
                player.rendererItems.add(item);
                message.put("event", "attached");
                break;
            case RendererDiscoverer.Event.ItemDeleted:
                player.rendererItems.remove(item);
                message.put("event", "detached");
                break;
            default:
                return;
        }
        message.put("id", item.name);
        message.put("name", item.displayName);
        player.rendererEvents.success(message);
    }
}
