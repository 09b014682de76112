// Stand-in for the pay platform that MjHttp posts to (merchant verification at open.zenralia.cn,
// pay token, pay and balance at mall.api.zenralia.cn): the billing and verification service is
// not rebuilt. A small HTTP server on loopback answers each request as the platform answers a
// merchant it does not know and a user with no money: verification is refused (11001), the pay
// token is refused (14001), no pay succeeds (12003 for Mobi, 12002 for Modou: not enough), the
// balance is 0. The requests that reached it are kept in order, as "api {field=value, ...}".
package cn.zenralia.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PayPlatform {
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    /** Starts the server on a free loopback port (once) and gives its host:port. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", PayPlatform::answer);
            server.start();
        }
        return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String query = exchange.getRequestURI().getRawQuery();
        String api = exchange.getRequestURI().getPath().endsWith("/merchantverify") ? "developer.merchantverify"
                : query == null ? "" : fields(query).getOrDefault("api", "");
        received.add(api + " " + form);
        System.out.println("### pay platform << " + api + " " + form);
        String uid = form.getOrDefault("uid", "");
        String answer;
        try {
            switch (api) {
                case "developer.merchantverify":
                    answer = code("11001").toString();
                    break;
                case "consume.vsdk.paytoken":
                    answer = code("14001").put("data", "").toString();
                    break;
                case "consume.vsdk.paymobi":
                    answer = code("12003").toString();
                    break;
                case "consume.v3.paymodou":
                    answer = code("12002").toString();
                    break;
                case "user.getInfo":
                    answer = uid.isEmpty() ? code("13001").toString()
                            : code("13000").put("data", new JSONObject().put("uid", uid).put("balance", 0)).toString();
                    break;
                default:
                    answer = null;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject code(String code) throws JSONException {
        return new JSONObject().put("code", code);
    }

    private static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String pair : encoded.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
