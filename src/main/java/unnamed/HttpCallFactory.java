/*
 * Builds one OkHttpClient at construction from the builder's current timeouts, so later changes to
 * the builder don't reach it. Every call goes through that single client.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** An OkHttp call factory for the players' data sources, built with a builder's timeouts. */
public final class HttpCallFactory implements Call.Factory {
    public final OkHttpClient client;

    public HttpCallFactory(HttpClientBuilder builder) {
        client = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(builder.readTimeoutMs, TimeUnit.MILLISECONDS)
                .build();
    }

    @Override
    public Call newCall(Request request) {
        return client.newCall(request);
    }
}
