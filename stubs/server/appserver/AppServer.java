/*
 * Stand-in for the app's server: the update check (checkver.php) and the video and APK
 * downloads. Run with: java stubs/server/appserver/AppServer.java <latest version> <folder>
 * It listens on 127.0.0.1:80 (the app's URLs carry no port); stubs/hosts points the app's host
 * names here. checkver.php?version=V answers status "1", a message and the download url when the
 * latest version is newer than V, else status "0" and a message. Any other path is a file under
 * the folder, sent with its Content-Length.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AppServer {

    public static void main(String[] args) throws IOException {
        start(args[0], new File(args[1]));
    }

    public static HttpServer start(final String latestVersion, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/checkver.php")) {
                    String query = exchange.getRequestURI().getQuery();
                    String asked = query == null ? "" : query.replaceFirst("^.*version=([^&]*).*$", "$1");
                    String json = compare(latestVersion, asked) > 0
                            ? "{\"status\":\"1\",\"message\":\"发现新版本 " + latestVersion
                            + "\",\"url\":\"http://updates.example/app_v" + latestVersion + ".apk\"}"
                            : "{\"status\":\"0\",\"message\":\"已是最新版本\"}";
                    send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                File file = new File(folder, path);
                if (!file.isFile()) {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            }
        });
        server.start();
        return server;
    }

    /** Compares dotted version numbers part by part; a missing part counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
