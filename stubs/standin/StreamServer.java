/*
 * Stand-in for the IPTV provider's stream server: a loopback HTTP server that serves the small
 * media files of stubs/media (MPEG-TS) to the app's players. Any path whose last segment names a
 * file there is served (so /ch1/live.ts and /ch2/live.ts are two channels of one file), with
 * byte ranges; any other path answers 404. It counts the requests per path.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The loopback stream server; start() runs it once per JVM and returns its base URL. */
public final class StreamServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static File mediaDir;

    private StreamServer() {}

    /** Starts the server on a free loopback port (once) and returns "http://127.0.0.1:port". */
    public static synchronized String start() {
        if (server == null) {
            mediaDir = new File(System.getProperty("standin.media", new File(System.getProperty("user.dir"), "stubs/media").getPath()));
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                s.createContext("/", StreamServer::serve);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stream-standin");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
                server = s;
            } catch (IOException e) {
                throw new IllegalStateException("stream stand-in could not start", e);
            }
        }
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** How many requests asked for path so far. */
    public static int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            File file = new File(mediaDir, path.substring(path.lastIndexOf('/') + 1));
            if (path.endsWith("/") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            long length = file.length(), from = 0, to = length - 1;
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range);
            boolean partial = m != null && m.matches();
            if (partial) {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
                if (from > to) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
            }
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".ts") ? "video/mp2t" : "application/octet-stream");
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            long count = to - from + 1;
            exchange.sendResponseHeaders(partial ? 206 : 200, count);
            try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
                in.seek(from);
                byte[] buffer = new byte[16384];
                while (count > 0) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                    if (n < 0) break;
                    out.write(buffer, 0, n);
                    count -= n;
                }
            }
        } catch (IOException e) {
            // The player closed the connection early (a switch or a release).
        } finally {
            exchange.close();
        }
    }
}
