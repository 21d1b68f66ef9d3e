// Stand-in for the game's stats server (piramida_stats.php), which can't be had here: a small HTTP
// server on 127.0.0.1. "action=put" adds one to the level's count; "action=get" answers the count,
// or an empty body for a level that no one has finished yet. Run alone: java stats.StatsServer [port]
package stats;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatsServer {
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    private final HttpServer server;

    public StatsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/piramida_stats.php", exchange -> {
            String level = "", action = "";
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals("level") && kv.length == 2)
                    level = kv[1];
                else if (kv[0].equals("action") && kv.length == 2)
                    action = kv[1];
            }
            if (action.equals("put"))
                counts.merge(level, 1, Integer::sum);
            Integer count = counts.get(level);
            byte[] body = (action.equals("get") && count != null ? count.toString() : "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    // the game's statsUrl pointing at this server
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/piramida_stats.php?level=$lv&action=$a";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StatsServer stats = new StatsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(stats.url());
    }
}
