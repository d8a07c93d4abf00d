// Replacement for the app's API server (which can't be had here): serves
//   GET /proxy?id=<id>&locale=<locale>
// with one SOCKS proxy of that locale as {"address","port","username","password","id"} JSON, taken
// from proxies.tsv beside this file; locale "all" (smart connect) takes any, the proxy of the
// asked id is preferred, and a locale that the file doesn't list gets 404.
// Run: java stubs/api/ApiServer.java [port, default 8089] [data file]
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class ApiServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/api/proxies.tsv");
        List<String[]> proxies = new ArrayList<>();
        for (String line : Files.readAllLines(data)) {
            if (!line.isBlank() && !line.startsWith("#")) proxies.add(line.trim().split("\\s+"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/proxy", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String locale = query.getOrDefault("locale", "");
            List<String[]> found = new ArrayList<>();
            for (String[] p : proxies) {
                if (p[0].equals(locale) || locale.equals("all")) found.add(p);
            }
            for (String[] p : found) {
                if (p[1].equals(query.get("id"))) found = List.<String[]>of(p);
            }
            byte[] body;
            if (found.isEmpty()) {
                body = "{\"error\":\"unknown locale\"}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(404, body.length);
            } else {
                String[] p = found.get(ThreadLocalRandom.current().nextInt(found.size()));
                body = String.format("{\"id\":\"%s\",\"address\":\"%s\",\"port\":%s,\"username\":\"%s\",\"password\":\"%s\"}",
                        p[1], p[2], p[3], p[4], p[5]).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("API replacement on http://localhost:" + port + "/proxy, " + proxies.size() + " proxies");
    }
}
