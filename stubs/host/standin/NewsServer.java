/*
 * Stand-in for the news and update servers (www.news-host.example and www.photo-app.example, pointed at 127.0.0.1
 * by -Djdk.net.hosts.file=stubs/host/hosts): serves the static files of stubs/host/ads/ under /ads/ on port 80.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class NewsServer {
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        final File root = new File(System.getProperty("user.dir"), "stubs/host");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/ads/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }
}
