// Stand-in for the app's three servers (activation.example, panel.example, service.example): one
// small HTTPS server on 127.0.0.1:443 with a self-signed certificate for the three names. The
// activation API and the session endpoint are the licence server and always refuse; the contact
// cards and the sports schedule are computed from the data files beside stubs/server/hosts.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/** The HTTPS stand-in: routes each request by its host and path. */
public final class ServerStandIn {
    private static final ZoneId ZONE = ZoneId.of("Asia/Hebron");
    private static HttpsServer server;
    private static Thread takeover;

    private ServerStandIn() {
    }

    /**
     * Starts the server unless this JVM already runs it; returns false when the port is held by
     * another process (another JVM's stand-in then serves the same files, and this JVM takes the
     * port over once that process lets it go).
     */
    public static synchronized boolean startIfFree() {
        if (tryStart()) {
            return true;
        }
        if (takeover == null) {
            takeover = new Thread(() -> {
                try {
                    while (!tryStart()) {
                        Thread.sleep(250);
                    }
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }, "standin-https-takeover");
            takeover.setDaemon(true);
            takeover.start();
        }
        return false;
    }

    private static synchronized boolean tryStart() {
        if (server != null) {
            return true;
        }
        try {
            HttpsServer created = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 32);
            created.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            created.createContext("/", ServerStandIn::handle);
            ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "standin-https");
                thread.setDaemon(true);
                return thread;
            });
            created.setExecutor(executor);
            created.start();
            server = created;
            return true;
        } catch (BindException e) {
            if (!String.valueOf(e.getMessage()).contains("in use")) {
                throw new IllegalStateException("HTTPS stand-in could not bind 127.0.0.1:443", e);
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException("HTTPS stand-in could not start", e);
        }
    }

    /** The folder of the hosts file (stubs/server), which also holds the certificate and the data. */
    static File folder() {
        String hosts = System.getProperty("jdk.net.hosts.file");
        return hosts != null ? new File(hosts).getAbsoluteFile().getParentFile() : new File("stubs/server");
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream(new File(folder(), "server.p12"))) {
            keys.load(input, "standin".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        factory.init(keys, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            body.readAllBytes();
        }
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        int status;
        JSONObject answer;
        try {
            if ("activation.example".equals(host) && path.startsWith("/a/activation/")
                    || "panel.example".equals(host) && "/a/activation/session".equals(path)) {
                status = 403;
                answer = refusal(path);
            } else if ("service.example".equals(host) && "/a/activation-ui".equals(path)) {
                status = 200;
                answer = contacts();
            } else if ("panel.example".equals(host) && "/a/sports/tifo".equals(path)) {
                status = 200;
                answer = schedule(dayOf(uri.getRawQuery()));
            } else {
                status = 404;
                answer = new JSONObject().put("ok", false).put("error", "not_found");
            }
        } catch (Exception e) {
            status = 500;
            answer = new JSONObject();
            try {
                answer.put("ok", false).put("error", "server");
            } catch (Exception ignored) {
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }

    /** The licence server's answer: every call is refused; a code redemption as an invalid code. */
    static JSONObject refusal(String path) throws Exception {
        String error = path.endsWith("/redeem") ? "invalid_code" : "maintenance";
        return new JSONObject().put("ok", false).put("error", error);
    }

    /** Reads the data rows of a tab-separated file, skipping blank and '#' lines. */
    static List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(folder(), name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    static JSONObject contacts() throws Exception {
        JSONArray contacts = new JSONArray();
        for (String[] row : rows("contacts.tsv")) {
            contacts.put(new JSONObject().put("enabled", true).put("icon", row[0])
                    .put("title", row[1]).put("value", row[2]));
        }
        return new JSONObject().put("ok", true).put("schema", 1).put("contacts", contacts);
    }

    static int dayOf(String query) {
        if (query != null) {
            for (String part : query.split("&")) {
                if (part.startsWith("day=")) {
                    return Integer.parseInt(part.substring(4));
                }
            }
        }
        return 0;
    }

    /** The schedule of the day `day` days from today in Asia/Hebron, from the data file's rows for that offset. */
    static JSONObject schedule(int day) throws Exception {
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        LocalDate date = now.toLocalDate().plusDays(day);
        JSONArray matches = new JSONArray();
        int id = 0;
        for (String[] row : rows("sports.tsv")) {
            id++;
            if (Integer.parseInt(row[0].trim()) != day) {
                continue;
            }
            JSONObject match = new JSONObject().put("id", id).put("time", row[1]).put("league", row[2])
                    .put("home", row[3]).put("away", row[4]).put("status", row[6]).put("status_text", row[7]);
            match.put("score", "-".equals(row[5]) ? JSONObject.NULL : row[5]);
            matches.put(match);
        }
        return new JSONObject().put("ok", true).put("schema", 1).put("timezone", ZONE.getId())
                .put("date", date.format(DateTimeFormatter.ISO_LOCAL_DATE))
                .put("updated_at", now.withNano(0).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)))
                .put("matches", matches);
    }
}
