/*
 * Builds the user-agent string anew on every call from two sources, the declared set and a
 * snapshot of the registry, so a version registered later appears in the next call.
 */
package unnamed;

import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Set;

/**
 * Publishes the user agent: "name/version" of each library the components declare, then of each
 * one registered in the shared VersionRegistry, separated by spaces.
 */
public final class VersionPublisher implements UserAgentPublisher {
    private final Set versions;
    private final VersionRegistry registry;

    public VersionPublisher(Set versions, VersionRegistry registry) {
        this.versions = versions;
        this.registry = registry;
    }

    @Override
    public String getUserAgent() {
        StringBuilder agent = new StringBuilder();
        for (Object version : versions) {
            // The separator goes in only once the builder holds text: sets {a/1} and {b/2} give
            // "a/1 b/2", and two empty sets give an empty string.
            agent.append(agent.length() > 0 ? " " : "").append(version);
        }
        for (Object version : registry.getRegisteredVersions()) {
            agent.append(agent.length() > 0 ? " " : "").append(version);
        }
        return agent.toString();
    }
}
