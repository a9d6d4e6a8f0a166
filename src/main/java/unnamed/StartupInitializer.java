package unnamed;

import androidx.startup.Initializer;

/**
 * A component that the startup initializer (PluginDispatcher kind 0) builds through its
 * no-argument constructor: dependencies() names the initializers to run first, and create(Context)
 * makes the component. It is the served androidx.startup Initializer.
 */
public interface StartupInitializer<T> extends Initializer<T> {
}
