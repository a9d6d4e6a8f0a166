/*
 * A pure check on the parsed URI, with no network access; null or malformed input yields false
 * rather than an exception.
 */
package unnamed;

import java.net.URI;

/** Tells whether a URI is an http(s) movie or series stream of the form /kind/a/b/c. */
public final class EvoVodPolicy {
  private EvoVodPolicy() {
  }

  public static boolean useFor(String rawUri) {
    if (rawUri == null) return false;
    try {
      URI parsed = URI.create(rawUri);
      String scheme = parsed.getScheme();
      if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) return false;
      // Rejects forms such as http:/movie/a/b/c, which parse but have no host part.
      if (parsed.getRawAuthority() == null) return false;
      String path = parsed.getRawPath();
      if (path == null) return false;
      String prefix = path.startsWith("/movie/") ? "/movie/"
          : path.startsWith("/series/") ? "/series/" : null;
      if (prefix == null) return false;
      // Limit -1 keeps trailing empty strings, so /movie/a/b/c/ yields four parts and is rejected,
      // while /movie/a/b/c yields exactly three.
      String[] parts = path.substring(prefix.length()).split("/", -1);
      return parts.length == 3 && !parts[0].isEmpty() && !parts[1].isEmpty()
          && !parts[2].isEmpty();
    } catch (IllegalArgumentException invalid) {
      return false;
    }
  }
}
