/*
 * Adds no behavior beyond DefaultRenderersFactory. Every setting comes from calls made on an
 * instance.
 */
package unnamed;

import android.content.Context;

import androidx.media3.exoplayer.DefaultRenderersFactory;

/** The renderers factory of the app's ExoPlayers, configured by its callers' builder calls. */
public class ExoRenderersFactory extends DefaultRenderersFactory {
    public ExoRenderersFactory(Context context) {
        super(context);
    }
}
