/*
 * A single-method source whose get is called each time the value is needed.
 */
package unnamed;

/** Hands out a value when asked; the upload scheduler's provider (PluginDispatcher) builds it from three of these. */
public interface ValueProvider {
    Object get();
}
