/*
 * Pairs a library name with its version and compares by both fields, so equal pairs collapse to
 * one entry in a hash set.
 */
package unnamed;

import java.util.Objects;

/** A library's name and version, as components publish them for the user agent. */
public final class VersionInfo {
    public final String libraryName;
    public final String version;

    public VersionInfo(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VersionInfo && libraryName.equals(((VersionInfo) other).libraryName)
                && version.equals(((VersionInfo) other).version);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps hash sets from holding a
        // pair such as "core" and "1.0" twice.
        return Objects.hash(libraryName, version);
    }

    /** "name/version", the form the user agent lists. */
    @Override
    public String toString() {
        return libraryName + "/" + version;
    }
}
