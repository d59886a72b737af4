// Stand-in for the remote hosts that the playlists' remote tracks name (a file host, a SHOUTcast radio and
// a podcast host): serves the files in stubs/content/files on http://localhost:8086.
// Start it from the project's root: java stubs/content/ContentServer.java
package com.ixlerel.dev17714.app1085604;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ContentServer {

    public static final int PORT = 8086;
    private static final Path FILES = Paths.get("stubs", "content", "files").toAbsolutePath();

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", ContentServer::serve);
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Path file = FILES.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(FILES) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            String name = file.getFileName().toString();
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".xml") ? "application/rss+xml"
                    : name.endsWith(".html") ? "text/html" : "audio/wav");
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Serving " + FILES + " on http://localhost:" + PORT);
    }
}
