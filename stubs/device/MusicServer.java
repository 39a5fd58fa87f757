// Stand-in: one local HTTP server in place of the music search server, the tracking server and
// the IP locator, which can't be reached here. Its paths and parameters are its own; start()
// points the app at it through the elvimex.*.url system properties.
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Serves every route from one HttpServer on a free loopback port. The search route keeps the rows
 * of stubs/catalogue.tsv whose name or artist contains the keyword, ignoring case, and uses each
 * row's index as its stream id. A redirect row answers with a 302 to /stream/ with that id. The
 * locate route looks up the caller's IP in locations.tsv and answers 404 when the IP is not
 * listed.
 */
public final class MusicServer {
    /** Each line that the tracking path received, decoded */
    public static final List<String> trackingLines = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;
    private static String base;

    /** Starts the server once and sets the three addresses to it; returns its base address. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/search", MusicServer::search);
            server.createContext("/redirect/", ex -> {
                ex.getResponseHeaders().add("Location", "/stream/" + last(ex));
                send(ex, 302, "");
            });
            server.createContext("/stream/", ex -> send(ex, 200, "ID3 stand-in stream " + last(ex)));
            server.createContext("/track", ex -> {
                String line = param(ex, "data");
                trackingLines.add(line);
                System.out.println("tracking server got: " + line);
                send(ex, 200, "ok");
            });
            server.createContext("/locate", MusicServer::locate);
            server.start();
        }
        // These properties are set on every call, even when the server is already running, so a
        // repeated start() points them at the same base again.
        System.setProperty("elvimex.search.url", base + "/search?q=#keyword#&country=");
        System.setProperty("elvimex.tracking.url", base + "/track?data=");
        System.setProperty("elvimex.locator.url", base + "/locate");
        return base;
    }

    private static void search(HttpExchange ex) throws IOException {
        String keyword = param(ex, "q").toLowerCase(Locale.ROOT);
        JSONArray result = new JSONArray();
        List<String[]> rows = table("catalogue.tsv");
        try {
            for (int i = 0; i < rows.size(); i++) {
                String[] r = rows.get(i);
                if (!r[0].toLowerCase(Locale.ROOT).contains(keyword) && !r[1].toLowerCase(Locale.ROOT).contains(keyword)) {
                    continue;
                }
                boolean redirect = Boolean.parseBoolean(r[4]);
                result.put(new JSONObject().put("name", r[0]).put("artist_name", r[1])
                        .put("stream", base + (redirect ? "/redirect/" : "/stream/") + i)
                        .put("image", "").put("downloadable", Boolean.parseBoolean(r[2]))
                        .put("licence", r[3]).put("redirect", redirect));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(ex, 200, result.toString());
    }

    private static void locate(HttpExchange ex) throws IOException {
        String caller = ex.getRemoteAddress().getAddress().getHostAddress();
        for (String[] r : table("locations.tsv")) {
            if (r[0].equals(caller)) {
                send(ex, 200, "{\"countryCode\":\"" + r[1] + "\",\"city\":\"" + r[2] + "\",\"region\":\"" + r[3] + "\"}");
                return;
            }
        }
        send(ex, 404, "{}");
    }

    /** Rows of a tab-separated file in stubs/, comment lines left out */
    public static List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(Paths.get("stubs", name), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    private static String param(HttpExchange ex, String name) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    private static String last(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
