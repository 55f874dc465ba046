/*
 * Stand-in for the SDK's own HTTP server (ServerConfig.apiRoot), which can't be had here: a small
 * real server on this machine. It loads accounts, channel secrets and messages from a JSON data file
 * and keeps users, tokens, coin, orders and roles in memory. Passwords and signs are checked in
 * the SDK's own hash (HashUtil.encrypt).
 * Run: SdkServer <port> <data file>; point the SDK at it with -Dwy.server=http://127.0.0.1:<port>
 */
package com.torlenor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.torlenor.supersdk.util.ConfigReader;
import com.torlenor.supersdk.util.HashUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer implements HttpHandler {

    /** The server that this JVM runs, for tests that look at its state. */
    public static SdkServer running;

    private final HttpServer http;
    private final Map<String, JSONObject> usersByName = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> usersById = new HashMap<String, JSONObject>();
    private final JSONObject channelSecrets;
    private final JSONArray messages;
    private final JSONArray orders = new JSONArray();
    private int nextUserId = 100001;

    /**
     * Data file: {"users": [{"username", "password", "coin"}], "channels": {sdk id: app secret},
     * "messages": [{"type", "key", "option", "title", "content", "level", "packageName", "downloadUrl"}]}
     */
    public SdkServer(int port, File dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            addUser(u.getString("username"), HashUtil.encrypt(u.getString("password")), u.optDouble("coin", 0));
        }
        channelSecrets = data.optJSONObject("channels") != null ? data.optJSONObject("channels") : new JSONObject();
        messages = data.optJSONArray("messages") != null ? data.optJSONArray("messages") : new JSONArray();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
    }

    public static void main(String[] args) throws Exception {
        SdkServer server = new SdkServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("SDK server on http://127.0.0.1:" + server.getPort() + "/");
    }

    public void start() {
        http.start();
        running = this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** @return the roles the user reported, as JSON text. */
    public synchronized String getRoles(String username) {
        JSONObject user = usersByName.get(username);
        return user == null ? null : user.optJSONArray("roles").toString();
    }

    private JSONObject addUser(String username, String passwordHash, double coin) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("userid", String.valueOf(nextUserId++));
        user.put("username", username);
        user.put("passwordHash", passwordHash);
        user.put("coin", coin);
        user.put("roles", new JSONArray());
        usersByName.put(username, user);
        usersById.put(user.getString("userid"), user);
        return user;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            Map<String, String> p = parseForm(new String(ConfigReader.readAll(exchange.getRequestBody()), "UTF-8"));
            int cmd = Integer.parseInt(String.valueOf(p.get("cmd")));
            reply.put("cmd", cmd);
            reply.put("code", 0);
            synchronized (this) {
                answer(cmd, p, reply);
            }
        } catch (Exception e) {
            try {
                reply.put("code", 0).put("message", "bad request: " + e.getMessage());
            } catch (JSONException ignored) {
            }
        }
        byte[] body = new JSONArray().put(reply).toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private void answer(int cmd, Map<String, String> p, JSONObject reply) throws Exception {
        JSONObject user;
        switch (cmd) {
            case 102: // login
                user = usersByName.get(p.get("username"));
                if (user == null || !user.getString("passwordHash").equals(p.get("password"))) {
                    reply.put("message", "\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef");
                    return;
                }
                login(user, 0, reply);
                return;
            case 104: // register
                if (isEmpty(p.get("username")) || isEmpty(p.get("password"))) {
                    reply.put("message", "\u7528\u6237\u540d\u548c\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                } else if (usersByName.containsKey(p.get("username"))) {
                    reply.put("message", "\u7528\u6237\u540d\u5df2\u5b58\u5728");
                } else {
                    login(addUser(p.get("username"), p.get("password"), 0), 1, reply);
                }
                return;
            case 106: // a channel's login token: sign = HashUtil.encrypt(channel uid + the channel's app secret)
                String secret = channelSecrets.optString(String.valueOf(p.get("sdkid")), null);
                if (secret == null || isEmpty(p.get("userid"))
                        || !HashUtil.encrypt(p.get("useruid") + secret).equals(p.get("user_token"))) {
                    reply.put("message", "token\u6821\u9a8c\u5931\u8d25");
                    return;
                }
                user = usersByName.get(p.get("userid"));
                if (user == null) {
                    user = addUser(p.get("userid"), "", 0);
                }
                user.put("token", UUID.randomUUID().toString());
                reply.put("code", 1).put("message", "ok").put("data",
                        new JSONObject().put("userid", user.getString("username")).put("token", user.getString("token")));
                return;
            case 201: // a new order of a channel pay
                user = usersById.containsKey(p.get("userid")) ? usersById.get(p.get("userid")) : usersByName.get(p.get("userid"));
                int money = Integer.parseInt(p.get("money"));
                if (user == null || money <= 0) {
                    reply.put("message", "\u4e0b\u5355\u5931\u8d25");
                    return;
                }
                String orderId = newOrder(user, p, money);
                JSONObject payData = new JSONObject().put("orderId", orderId).put("amount", String.valueOf(money))
                        .put("productId", p.get("apporderid")).put("productName", (money / 100.0) + "\u5143\u5145\u503c")
                        .put("productDesc", "\u8ba2\u5355 " + p.get("apporderid"));
                reply.put("code", 1).put("message", "ok").put("data", new JSONObject().put("orderid", orderId)
                        .put("paydata", payData.toString()).put("ext", String.valueOf(p.get("ext"))).put("flagmsg", ""));
                return;
            case 203: // coin pay
                user = loggedIn(p, reply);
                if (user == null) {
                    return;
                }
                int fen = Integer.parseInt(p.get("money"));
                double cost = fen / 100.0;
                if (fen <= 0 || user.getDouble("coin") < cost) {
                    reply.put("message", "\u4f59\u989d\u4e0d\u8db3");
                    return;
                }
                user.put("coin", user.getDouble("coin") - cost);
                String coinOrder = newOrder(user, p, fen);
                reply.put("code", 1).put("message", "ok")
                        .put("data", new JSONObject().put("coin", user.getDouble("coin")).put("orderid", coinOrder));
                return;
            case 301: // role report
                user = loggedIn(p, reply);
                if (user == null) {
                    return;
                }
                JSONArray roles = user.getJSONArray("roles");
                JSONObject role = new JSONObject().put("serverid", p.get("serverid")).put("servername", p.get("servername"))
                        .put("role", p.get("role")).put("rolename", p.get("rolename")).put("rolelevel", p.get("rolelevel"));
                for (int i = roles.length() - 1; i >= 0; i--) {
                    if (roles.getJSONObject(i).optString("role").equals(p.get("role"))) {
                        roles.remove(i);
                    }
                }
                roles.put(role);
                reply.put("code", 1).put("message", "ok");
                return;
            case 401: // messages
                reply.put("code", 1).put("message", "ok").put("data", messages);
                return;
            default:
                reply.put("message", "unknown cmd");
        }
    }

    private void login(JSONObject user, int isNew, JSONObject reply) throws JSONException {
        user.put("token", UUID.randomUUID().toString());
        user.put("apptoken", UUID.randomUUID().toString());
        reply.put("code", 1).put("message", "ok").put("data", new JSONObject()
                .put("userid", user.getString("userid")).put("username", user.getString("username"))
                .put("nickname", user.getString("username")).put("unixtime", String.valueOf(System.currentTimeMillis() / 1000))
                .put("token", user.getString("token")).put("apptoken", user.getString("apptoken"))
                .put("coin", user.getDouble("coin")).put("isappreg", isNew));
    }

    /** The user whose token (Base64, as the SDK sends it) matches; else the reply says why. */
    private JSONObject loggedIn(Map<String, String> p, JSONObject reply) throws Exception {
        JSONObject user = usersByName.get(p.get("username"));
        String token = p.get("token") == null ? "" : new String(Base64.getDecoder().decode(p.get("token")), "UTF-8");
        if (user == null || !token.equals(user.optString("token", null))) {
            reply.put("message", "\u767b\u5f55\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
            return null;
        }
        return user;
    }

    private String newOrder(JSONObject user, Map<String, String> p, int money) throws JSONException {
        String orderId = "WY" + System.currentTimeMillis() + orders.length();
        orders.put(new JSONObject().put("orderid", orderId).put("userid", user.getString("userid"))
                .put("apporderid", p.get("apporderid")).put("money", money).put("role", p.get("role")));
        return orderId;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
