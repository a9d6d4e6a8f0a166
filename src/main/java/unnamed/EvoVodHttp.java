/*
 * Builds a media3 OkHttp data source factory for VOD streams over one shared HTTP client, applying
 * the caller's user agent and optional default headers.
 */
package unnamed;

import android.util.Log;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.okhttp.OkHttpDataSource;

import java.util.Map;

public final class EvoVodHttp {
  private static HttpCallFactory client;

  /**
   * Synchronized lazy init, so concurrent first calls still create a single client with 15 s
   * connect and 20 s read timeouts, which later calls reuse.
   */
  private static synchronized HttpCallFactory client() {
    if (client == null) {
      HttpClientBuilder builder = new HttpClientBuilder();
      builder.connectTimeoutMs = 15000;
      builder.readTimeoutMs = 20000;
      client = new HttpCallFactory(builder);
    }
    return client;
  }

  public static DataSource.Factory create(
      String userAgent,
      Map<String, String> headers) {
    try {
      HttpCallFactory client = client();
      OkHttpDataSource.Factory factory = new OkHttpDataSource.Factory(client)
          .setUserAgent(userAgent);
      if (headers != null) factory.setDefaultRequestProperties(headers);
      Log.i("EvoVodTransport", "OkHttp VOD connect_ms=15000 read_ms=20000; original URI and headers retained");
      return factory;
    } catch (RuntimeException unavailable) {
      Log.w("EvoVodTransport", "VOD transport setup unavailable; original transport retained");
      // Null tells the caller to keep its own transport.
      return null;
    }
  }
}
