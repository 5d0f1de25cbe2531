// Stand-in for the game's score server, on this machine: it takes the POST to /addScore,
// prints the body's length and hex, and answers 200. The real server is not rebuilt.
// Start: java stubs/ScoreServer.java [port]   (port 8765 by default, as in stubs/hardkor.jad)
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

public class ScoreServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/addScore", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : body.toByteArray()) {
                hex.append(String.format("%02x", b));
            }
            System.out.println(exchange.getRequestMethod() + " /addScore " + body.size() + " bytes: " + hex);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("score server on http://127.0.0.1:" + port + "/addScore");
    }
}
