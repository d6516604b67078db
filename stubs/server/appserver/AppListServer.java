// Stand-in for the app's own app-list server (apphost.example), which can't be had here.
// It serves the files under its data folder by path: splash_3/<AppID> (the app list as JSON)
// and media/images/<icon>. It also takes requests sent to it as an HTTP proxy, so an app run
// with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> reaches it under apphost.example.
// Start: java stubs/server/appserver/AppListServer.java [port, 8089] [data folder, stubs/server/data]
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AppListServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = start(port, new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("app-list server on 127.0.0.1:" + server.getAddress().getPort());
    }

    // Serves dataDir on loopback; port 0 takes a free port.
    public static HttpServer start(int port, final File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File file = new File(dataDir, path);
                boolean found = file.isFile();
                byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type",
                        path.endsWith(".png") ? "image/png" : found ? "application/json" : "text/plain");
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }
}
