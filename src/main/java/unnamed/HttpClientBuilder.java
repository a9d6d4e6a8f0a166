/*
 * Both timeouts default to 10000 ms (ten seconds) and are mutable fields, set before a factory is
 * built.
 */
package unnamed;

/** The settings an HttpCallFactory is built from: connect and read timeouts in milliseconds. */
public final class HttpClientBuilder {
    public int connectTimeoutMs = 10000;
    public int readTimeoutMs = 10000;
}
