// Stand-in for the app's server, which is not part of this project: a small JDK HttpServer that
// takes the device-token form TokenRegistrationTask posts to .../service/storeGCM/sample_app,
// records app_id and device_token, prints each registration and answers a JSON object built from
// what it received. Start: java stubs/server/appserver/AppServer.java [port] (default 8099).

package appserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppServer {
    public static final List<Map<String, String>> registrations = new ArrayList<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/service/storeGCM/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            int count;
            synchronized (registrations) {
                registrations.add(form);
                count = registrations.size();
            }
            System.out.println("registered app_id=" + form.get("app_id") + " device_token=" + form.get("device_token"));
            String json = "{\"success\":1,\"app_id\":\"" + form.getOrDefault("app_id", "")
                    + "\",\"device_token\":\"" + form.getOrDefault("device_token", "") + "\",\"registrations\":" + count + "}";
            byte[] out = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        start(port);
        System.out.println("app server stand-in on http://127.0.0.1:" + port + "/service/storeGCM/");
    }
}
