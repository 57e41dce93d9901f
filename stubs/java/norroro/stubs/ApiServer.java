// Stand-in for the VPN provider's client API server (/api/client/v1/), serving stubs/api-data.json on 127.0.0.1.
package norroro.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Users, servers, articles and notices come from the data file; sessions, registered devices,
 * connections and error reports live in memory for the life of the server.
 */
public final class ApiServer {

    private static final String PREFIX = "/api/client/v1/";

    private final HttpServer http;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> devices = new ConcurrentHashMap<>();
    private final Map<String, String> connectionUsers = new ConcurrentHashMap<>();
    private final List<String> reports = new CopyOnWriteArrayList<>();

    private record Session(JsonObject user, String peer, String refreshToken) {
    }

    /** An error answer: HTTP status and the {code, message} body that MessageResult reads. */
    private static final class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private ApiServer(HttpServer http, JsonObject data) {
        this.http = http;
        this.data = data;
        http.createContext(PREFIX, this::handle);
    }

    /** Loads the data (system property norroro.api.data, else stubs/api-data.json) and listens; port 0 picks a free one. */
    public static ApiServer start(int port) {
        try {
            Path file = Path.of(System.getProperty("norroro.api.data", "stubs/api-data.json"));
            JsonObject data = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            ApiServer server = new ApiServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), data);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        http.stop(0);
    }

    /** Request bodies the error report call received, in order. */
    public List<String> errorReports() {
        return new ArrayList<>(reports);
    }

    /** Uids of the connections prepared and not yet removed. */
    public Set<String> connections() {
        return new HashSet<>(connectionUsers.keySet());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = route(exchange, text);
        } catch (ApiError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            answer = error;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (answer == null) {
            exchange.sendResponseHeaders(204, -1);
        } else {
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    private JsonElement route(HttpExchange exchange, String text) {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
        String call = method + " " + path[0] + (path.length > 1 && path[1].equals("hot") ? "/hot" : "") + "#" + path.length;
        JsonObject body = parse(text);
        switch (call) {
            case "POST login#1": return login(body);
            case "POST error#1": return report(body, text);
        }
        Session session = session(exchange);
        switch (call) {
            case "POST check#1": return account(active(session.user()), body);
            case "POST servers#1": return servers(active(session.user()));
            case "POST sync#1": return sync(session, body);
            case "POST refresh#1": return refresh(exchange, session, body);
            case "POST connection#1": return connect(session, body);
            case "DELETE connection#2": return disconnect(session, path[1]);
            case "GET article/hot#3": return hot(data.getAsJsonArray("articles"), path[2], false);
            case "GET notice#2": return notices(path[1]);
            case "GET notice/hot#3": return found(hot(data.getAsJsonArray("notices"), path[2], true));
            default: throw new ApiError(404, 4500, "no such call: " + method + " " + String.join("/", path));
        }
    }

    private static JsonObject parse(String text) {
        if (text.isBlank()) {
            return new JsonObject();
        }
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, 4500, "request body is not a JSON object");
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private String newToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private JsonElement login(JsonObject body) {
        JsonObject user = null;
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "username").equals(str(body, "username"))) {
                user = e.getAsJsonObject();
            }
        }
        if (user == null || !str(user, "password").equals(str(body, "password"))) {
            throw new ApiError(401, 4001, "wrong username or password");
        }
        active(user);
        Set<String> known = devices.computeIfAbsent(str(user, "username"), k -> ConcurrentHashMap.newKeySet());
        String device = str(body, "device_uid");
        if (!device.isEmpty() && (!user.has("device_limit") || known.size() < user.get("device_limit").getAsInt())) {
            known.add(device);
        }
        Session session = new Session(user, UUID.randomUUID().toString(), newToken());
        String token = newToken();
        sessions.put(token, session);
        JsonObject answer = account(user, body);
        answer.addProperty("token", token);
        answer.addProperty("access_token", token);
        answer.addProperty("refresh_token", session.refreshToken());
        answer.addProperty("peer", session.peer());
        return answer;
    }

    /** The session of the "Authorization: Token <t>" header; a missing or unknown token answers 401. */
    private Session session(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Session session = header != null && header.startsWith("Token ") ? sessions.get(header.substring(6)) : null;
        if (session == null) {
            throw new ApiError(401, 4001, "invalid token");
        }
        return session;
    }

    /** An account's expiry, in the form the app's VPN service parses. */
    private static final DateTimeFormatter EXPIRY = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /** Refuses a terminated, suspended or expired account. */
    private static JsonObject active(JsonObject user) {
        switch (str(user, "status")) {
            case "terminated": throw new ApiError(403, 4003, "account has been terminated");
            case "suspended": throw new ApiError(403, 4004, "account has been suspended");
        }
        if (!OffsetDateTime.parse(str(user, "expired_at"), EXPIRY).isAfter(OffsetDateTime.now())) {
            throw new ApiError(403, 4002, "account has expired");
        }
        return user;
    }

    /** The account fields that login, check, sync and refresh share. */
    private JsonObject account(JsonObject user, JsonObject body) {
        JsonArray servers = servers(user);
        JsonObject o = new JsonObject();
        o.addProperty("plan", str(user, "plan"));
        o.addProperty("ss_method", str(user, "ss_method"));
        o.addProperty("expired_at", str(user, "expired_at"));
        o.addProperty("servers_ver", servers.toString().hashCode() & 0xffffffffL);
        o.add("servers", servers);
        Set<String> known = devices.getOrDefault(str(user, "username"), Set.of());
        o.addProperty("device_allowed", known.contains(str(body, "device_uid")));
        return o;
    }

    private JsonArray servers(JsonObject user) {
        JsonArray uids = user.getAsJsonArray("servers");
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("servers")) {
            if (uids.contains(e.getAsJsonObject().get("uid"))) {
                list.add(e.deepCopy());
            }
        }
        return list;
    }

    private JsonElement sync(Session session, JsonObject body) {
        JsonObject answer = account(active(session.user()), body);
        answer.add("notices", notices(str(body, "product_name")));
        answer.add("hot_notice", hot(data.getAsJsonArray("notices"), str(body, "product_name"), true));
        return answer;
    }

    /** Swaps the session's tokens for new ones; a refresh_token sent must be the session's. */
    private JsonElement refresh(HttpExchange exchange, Session session, JsonObject body) {
        if (body.has("refresh_token") && !str(body, "refresh_token").equals(session.refreshToken())) {
            throw new ApiError(401, 4001, "invalid refresh token");
        }
        JsonObject answer = account(active(session.user()), body);
        sessions.remove(exchange.getRequestHeaders().getFirst("Authorization").substring(6));
        String token = newToken();
        Session renewed = new Session(session.user(), session.peer(), newToken());
        sessions.put(token, renewed);
        answer.addProperty("access_token", token);
        answer.addProperty("refresh_token", renewed.refreshToken());
        return answer;
    }

    private JsonElement connect(Session session, JsonObject body) {
        JsonObject user = active(session.user());
        if (!session.peer().equals(str(body, "peer"))) {
            throw new ApiError(401, 4001, "unknown peer");
        }
        JsonObject server = null;
        for (JsonElement e : servers(user)) {
            if (str(e.getAsJsonObject(), "uid").equals(str(body, "server"))) {
                server = e.getAsJsonObject();
            }
        }
        if (server == null) {
            throw new ApiError(404, 4102, "server is unavailable: " + str(body, "server"));
        }
        String username = str(user, "username");
        long open = connectionUsers.values().stream().filter(username::equals).count();
        if (user.has("max_connections") && open >= user.get("max_connections").getAsInt()) {
            throw new ApiError(403, 4005, "simultaneous connection limit reached");
        }
        String uid = UUID.randomUUID().toString();
        connectionUsers.put(uid, username);
        JsonObject answer = new JsonObject();
        answer.addProperty("uid", uid);
        answer.addProperty("port", Integer.parseInt(str(server, "port")));
        answer.addProperty("public_key", str(server, "pubkey"));
        answer.addProperty("user_country_code", str(user, "country"));
        return answer;
    }

    private JsonElement disconnect(Session session, String uid) {
        if (!str(session.user(), "username").equals(connectionUsers.get(uid))) {
            throw new ApiError(404, 4500, "no such connection: " + uid);
        }
        connectionUsers.remove(uid);
        JsonObject answer = new JsonObject();
        answer.addProperty("uid", uid);
        answer.addProperty("removed", true);
        return answer;
    }

    private JsonElement report(JsonObject body, String text) {
        if (!body.has("error_logs")) {
            throw new ApiError(400, 4500, "error_logs is missing");
        }
        reports.add(text);
        JsonObject answer = new JsonObject();
        answer.addProperty("received", reports.size());
        return answer;
    }

    /** Items for the product, newest first; notices also drop those past their expired_at. */
    private static List<JsonObject> visible(JsonArray items, String product, boolean notice) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            JsonArray products = (JsonArray) item.remove("products");
            if ((products == null || products.contains(new JsonPrimitive(product)))
                    && (!notice || LocalDateTime.parse(str(item, "expired_at")).isAfter(LocalDateTime.now()))) {
                list.add(item);
            }
        }
        list.sort(Comparator.comparing((JsonObject o) -> str(o, "release_date")).reversed());
        return list;
    }

    private JsonArray notices(String product) {
        JsonArray list = new JsonArray();
        visible(data.getAsJsonArray("notices"), product, true).forEach(list::add);
        return list;
    }

    private static JsonObject found(JsonObject notice) {
        if (notice == null) {
            throw new ApiError(404, 4500, "no hot notice");
        }
        return notice;
    }

    /** The newest hot item for the product, or null (the article call answers 204 No Content). */
    private static JsonObject hot(JsonArray items, String product, boolean notice) {
        return visible(items, product, notice).stream()
                .filter(o -> o.get("is_hot").getAsBoolean()).findFirst().orElse(null);
    }
}
