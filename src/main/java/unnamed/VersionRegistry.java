/*
 * Collects name and version pairs under a lock on the set and hands out copies, so readers never
 * see the set change under them.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The one process-wide registry of library versions that code outside the component system
 * registers; `instance` is created once by MultiServiceRegistrar type 1.
 */
public final class VersionRegistry {
    /**
     * Volatile, so a value set by one thread is seen by other threads reading the field.
     */
    public static volatile VersionRegistry instance;

    private final Set versions = new HashSet();

    /** The arguments carry nothing: the original build gave the constructor this shape. */
    public VersionRegistry(int unusedKind, byte unusedFlag) {
    }

    public void registerVersion(String libraryName, String version) {
        synchronized (versions) {
            versions.add(new VersionInfo(libraryName, version));
        }
    }

    public Set getRegisteredVersions() {
        synchronized (versions) {
            // Copies under the lock and wraps the copy read-only, so callers such as
            // VersionPublisher iterate without holding the lock.
            return Collections.unmodifiableSet(new HashSet(versions));
        }
    }
}
