package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the cloud server that common/HttpUtil and the managers on it (control/T1Manage,
 * control/T1FittingManage, control/UserManage, common/PreDeviceHelper.reflashList) talk to. The real
 * server also commands the alarm hubs and cannot be had. This one is not part of the app: it keeps in
 * memory what it is sent (one account, hubs, their parts, and an event for each operation it carries
 * out) and answers every path from that, in the JSON shapes the managers parse.
 *
 * Use: new CloudServer(appKey, appSecret, username, password), start(), then put getUrl() into
 * HttpUtil.mUrl. Every request must carry the query HttpUtil.encryptValue builds; sign is HMAC-MD5 with
 * the app secret over the sorted, decoded key=value pairs of the query, plus "body=" and the request
 * body when a body was sent. A bad sign gets 403. Except login, forgotpwd, checkforgotcode, resetpwd
 * and appversion, requests need the header "Authorization: Bearer TOKEN" with a token issued by
 * login, else 403. Errors are like {"code":"1003","message":"bad sign"} (code as integer text) with
 * status 400, 403 or 404, which HttpUtil.MyHandler turns into onError(code, message, event). The
 * forgot-password code is read with getForgotCode(), as a user reads it from the SMS.
 */
public class CloudServer {

    // Error codes, named after the app's HttpUtil constants and the codes its managers switch on.
    private static final String CODE_AUTH = "1003";      // HttpUtil.UserLoginError: bad sign, token or password
    private static final String CODE_NO_USER = "1006";   // HttpUtil.UserNothingnessError
    private static final String CODE_NOT_FOUND = "1007"; // no such device, part or path (T1FittingManage 1006/1007)
    private static final String CODE_PARAM = "1009";     // HttpUtil.SubmitParamError
    private static final String CODE_ADDED = "2001";     // T1Manage: device or fitting already added
    private static final String CODE_BAD_CODE = "3003";  // HttpUtil.VerificationError
    private static final String CODE_NO_ACCOUNT = "3013"; // HttpUtil.NoUser
    private static final String CODE_OLD_PWD = "3014";   // UserManage: wrong old password

    // Event types, as T1Event.getAlarmString reads them.
    private static final int EVENT_AWAY = 42001;         // defendState 1; 2 stay is 42002, 3 disarm 42003
    private static final int EVENT_ZIGBEE_RESET = 40993;
    private static final int EVENT_ZIGBEE_NET = 40995;
    private static final int EVENT_FITTING_DELETED = 40997;
    private static final int EVENT_FITTING_ADDED = 40999;
    private static final int EVENT_FITTING_NET = 41999;
    // Every event lookup of the app asks for triggerType 4, so the events recorded here carry it.
    private static final int TRIGGER_TYPE = 4;

    private static final int USER_ID = 1;
    // Paths reachable without a token.
    private static final List<String> OPEN = Arrays.asList("POST login", "POST forgotpwd",
            "POST checkforgotcode", "PUT resetpwd", "GET appversion/{id}");
    // Query keys that are not event filters.
    private static final List<String> NOT_FILTERS = Arrays.asList("appKey", "timestamp", "nonce", "v",
            "signMethod", "sign", "start", "limit", "alarmTimeStart", "alarmTimeEnd");
    // Fields kept as text even when they look like numbers (a barcode may be all digits).
    private static final List<String> TEXT = Arrays.asList("barcode", "macAddress", "zigbeeMacAddress",
            "encryptKey", "name", "location", "productVersion", "nickname", "fullname", "mail", "tel");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final String appKey;
    private final String appSecret;
    private final String username;
    private String password;
    private String forgotCode;
    private int appVersion;
    private final JsonObject user = new JsonObject();
    private final Set<String> tokens = new HashSet<>();
    private final Map<Integer, JsonObject> hubs = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> parts = new LinkedHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();   // newest first
    private int lastId;
    private HttpServer server;

    /**
     * appKey/appSecret are the values the app reads from the manifest meta-data CSST_APPKEY and
     * CSST_APPSECRET; username/password are the one account that can log in.
     */
    public CloudServer(String appKey, String appSecret, String username, String password) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.username = username;
        this.password = password;
        // The fields UserManage reads from the login and users/info replies.
        user.addProperty("userId", USER_ID);
        user.addProperty("companyCode", 0);
        user.addProperty("type", 0);
        user.addProperty("lastLoginOn", 0);
        user.addProperty("username", username);
        for (String name : Arrays.asList("role", "fullname", "nickname", "tel", "mail")) {
            user.addProperty(name, "");
        }
    }

    public void start() throws IOException {
        start(0);
    }

    /**
     * Listens on 127.0.0.1:port; port 0 picks a free one.
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                CloudServer.this.handle(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * "http://127.0.0.1:PORT/", the value for HttpUtil.mUrl.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The code the last forgotpwd issued, or null when none is pending.
     */
    public synchronized String getForgotCode() {
        return forgotCode;
    }

    /**
     * The newest app version, answered to appversion/{v}; until it is set that path answers 404.
     */
    public synchronized void setAppVersion(int version) {
        appVersion = version;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement reply;
        try {
            // Query values come URL-encoded; the app signs them decoded.
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                }
            }
            String body = read(exchange.getRequestBody());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            String path = exchange.getRequestURI().getRawPath().substring(1);
            synchronized (this) {
                if (!signOk(query, body)) {
                    throw new Fail(403, CODE_AUTH, "bad sign");
                }
                JsonElement parsed = body.isEmpty() ? null : JsonParser.parseString(body);
                JsonObject fields = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                reply = route(exchange.getRequestMethod(), path, query, fields, token);
            }
        } catch (Fail f) {
            status = f.status;
            reply = error(f.code, f.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            reply = error(CODE_PARAM, String.valueOf(e));
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /**
     * Mirrors HttpUtil.encryptValue: every query pair but sign, plus body when one was sent, sorted by
     * key and joined as key=value with '&'.
     */
    private boolean signOk(Map<String, String> query, String body) {
        TreeMap<String, String> signed = new TreeMap<>(query);
        String sign = signed.remove("sign");
        if (!body.isEmpty()) {
            signed.put("body", body);
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return appKey.equals(query.get("appKey")) && sign != null
                && sign.equalsIgnoreCase(hmacMd5(text.toString(), appSecret));
    }

    private JsonElement route(String method, String path, Map<String, String> query, JsonObject body,
                              String token) throws Fail {
        // Numeric segments are ids: "PUT devices/12/resetzb" becomes "PUT devices/{id}/resetzb".
        String[] segments = path.split("/");
        int id = -1;
        StringBuilder key = new StringBuilder(method);
        for (int i = 0; i < segments.length; i++) {
            boolean number = segments[i].matches("\\d+");
            if (number) {
                id = Integer.parseInt(segments[i]);
            }
            key.append(i == 0 ? ' ' : '/').append(number ? "{id}" : segments[i]);
        }
        String route = key.toString();
        if (!OPEN.contains(route) && (token == null || !tokens.contains(token))) {
            throw new Fail(403, CODE_AUTH, "bad token");
        }
        switch (route) {
            case "POST login": {
                if (!username.equals(text(body, "username"))) {
                    throw new Fail(400, CODE_NO_USER, "no such user");
                }
                if (!password.equals(text(body, "password"))) {
                    throw new Fail(400, CODE_AUTH, "wrong password");
                }
                String issued = randomHex(32);
                tokens.add(issued);
                user.addProperty("lastLoginOn", now());
                JsonObject reply = user.deepCopy();
                reply.addProperty("token", issued);
                return reply;
            }
            case "POST logout":
                tokens.remove(token);
                return done();
            case "GET users/info":
                return user;
            case "PUT users/info":
                copy(body, user);
                return user;
            case "PUT changepwd":
                if (!password.equals(text(body, "oldPwd"))) {
                    throw new Fail(400, CODE_OLD_PWD, "wrong old password");
                }
                password = need(body, "newPwd");
                return done();
            case "POST forgotpwd":
                if (!username.equals(text(body, "username"))) {
                    throw new Fail(400, CODE_NO_ACCOUNT, "no such user");
                }
                forgotCode = String.format("%06d", random.nextInt(1000000));
                return done();
            case "POST checkforgotcode":
                checkForgotCode(body);
                return done();
            case "PUT resetpwd":
                checkForgotCode(body);
                password = need(body, "newPwd");
                forgotCode = null;
                return done();
            case "GET appversion/{id}": {
                if (appVersion == 0) {
                    throw new Fail(404, CODE_NOT_FOUND, "no app version");
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("version", appVersion);
                return reply;
            }
            case "GET devices/encrypt":
                return encrypt(randomHex(16));
            case "GET devices/encrypt/{id}": {
                JsonObject hub = hub(id);
                if (!hub.has("encryptKey")) {
                    hub.addProperty("encryptKey", randomHex(16));
                }
                return encrypt(hub.get("encryptKey").getAsString());
            }
            case "POST devices":
            case "POST devices/new": {
                String barcode = need(body, "barcode");
                for (JsonObject hub : hubs.values()) {
                    if (barcode.equalsIgnoreCase(hub.get("barcode").getAsString())) {
                        throw new Fail(400, CODE_ADDED, "device already added");
                    }
                }
                JsonObject hub = new JsonObject();
                hub.addProperty("deviceId", ++lastId);
                hub.addProperty("userId", USER_ID);
                hub.addProperty("companyCode", 0);
                hub.addProperty("type", 1);
                hub.addProperty("deviceCode", 0);
                hub.addProperty("manufacturerCode", 0);
                hub.addProperty("name", "T1");
                hub.addProperty("defendState", 3);
                hub.addProperty("isOnline", true);
                hub.addProperty("addOn", now());
                copy(body, hub);
                hubs.put(lastId, hub);
                return hub;
            }
            case "GET devices": {
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject hub : hubs.values()) {
                    all.add(withChildren(hub));
                }
                return page(all, query);
            }
            case "GET devices/{id}":
                return withChildren(hub(id));
            case "PUT devices/{id}": {
                JsonObject hub = hub(id);
                copy(body, hub);
                String state = text(body, "defendState");
                if ("1".equals(state) || "2".equals(state) || "3".equals(state)) {
                    record(hub, null, EVENT_AWAY - 1 + Integer.parseInt(state));
                }
                return hub;
            }
            case "DELETE devices/{id}": {
                hub(id);
                hubs.remove(id);
                for (Iterator<JsonObject> it = parts.values().iterator(); it.hasNext(); ) {
                    if (it.next().get("deviceId").getAsInt() == id) {
                        it.remove();
                    }
                }
                return done();
            }
            case "PUT devices/{id}/resetzb":
                record(hub(id), null, EVENT_ZIGBEE_RESET);
                return done();
            case "PUT devices/{id}/intonet":
                record(hub(id), null, EVENT_ZIGBEE_NET);
                return done();
            case "POST devices/{id}/sync":
                hub(id);
                return done();
            case "POST devices/{id}/upgrade":
                copy(body, hub(id));
                return done();
            case "GET devices/version/{id}":
            case "GET devices/{id}/upgrade": {
                JsonObject hub = hub(id);
                JsonObject reply = new JsonObject();
                reply.add("deviceId", hub.get("deviceId"));
                reply.add("productVersion", hub.get("productVersion"));
                return reply;
            }
            case "POST parts":
            case "POST parts/new": {
                JsonObject hub = hub(Integer.parseInt(need(body, "deviceId")));
                String barcode = need(body, "barcode");
                for (JsonObject part : parts.values()) {
                    if (barcode.equalsIgnoreCase(part.get("barcode").getAsString())) {
                        throw new Fail(400, CODE_ADDED, "fitting already added");
                    }
                }
                JsonObject part = new JsonObject();
                part.addProperty("devicePartId", ++lastId);
                part.addProperty("userId", USER_ID);
                part.addProperty("companyCode", 0);
                part.addProperty("type", partType(barcode));
                part.addProperty("manufacturerCode", 0);
                part.addProperty("addOn", now());
                copy(body, part);
                parts.put(lastId, part);
                record(hub, part, EVENT_FITTING_ADDED);
                return part;
            }
            case "GET parts": {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject part : parts.values()) {
                    if (!query.containsKey("deviceId") || part.get("deviceId").getAsString().equals(query.get("deviceId"))) {
                        found.add(part);
                    }
                }
                // Under "children", where T1Manage reads a hub's parts.
                JsonObject reply = new JsonObject();
                reply.add("children", page(found, query));
                return reply;
            }
            case "GET parts/{id}":
                return part(id);
            case "PUT parts/{id}":
                copy(body, part(id));
                return part(id);
            case "DELETE parts/{id}": {
                JsonObject part = part(id);
                parts.remove(id);
                record(hub(part.get("deviceId").getAsInt()), part, EVENT_FITTING_DELETED);
                return done();
            }
            case "PUT parts/{id}/intonet":
            case "POST parts/{id}/conn": {
                JsonObject part = part(id);
                record(hub(part.get("deviceId").getAsInt()), part, EVENT_FITTING_NET);
                return done();
            }
            case "GET events": {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject event : events) {
                    long time = event.get("alarmTime").getAsLong();
                    boolean match = true;
                    for (Map.Entry<String, String> filter : query.entrySet()) {
                        String name = filter.getKey();
                        if (name.equals("alarmTimeStart")) {
                            match &= time >= Long.parseLong(filter.getValue());
                        } else if (name.equals("alarmTimeEnd")) {
                            match &= time <= Long.parseLong(filter.getValue());
                        } else if (!NOT_FILTERS.contains(name)) {
                            match &= event.has(name) && event.get(name).getAsString().equals(filter.getValue());
                        }
                    }
                    if (match) {
                        found.add(event);
                    }
                }
                return page(found, query);
            }
            default:
                throw new Fail(404, CODE_NOT_FOUND, "no such path: " + method + " " + path);
        }
    }

    private void checkForgotCode(JsonObject body) throws Fail {
        if (!username.equals(text(body, "username"))) {
            throw new Fail(400, CODE_NO_ACCOUNT, "no such user");
        }
        if (forgotCode == null || !forgotCode.equals(text(body, "vertifyCode"))) {
            throw new Fail(400, CODE_BAD_CODE, "wrong verification code");
        }
    }

    private JsonObject hub(int id) throws Fail {
        return find(hubs, id, "device");
    }

    private JsonObject part(int id) throws Fail {
        return find(parts, id, "fitting");
    }

    private static JsonObject find(Map<Integer, JsonObject> map, int id, String what) throws Fail {
        if (!map.containsKey(id)) {
            throw new Fail(404, CODE_NOT_FOUND, "no such " + what + ": " + id);
        }
        return map.get(id);
    }

    /**
     * The hub with its parts under "children", the shape GET devices/{id} answers.
     */
    private JsonObject withChildren(JsonObject hub) {
        JsonObject copy = hub.deepCopy();
        JsonArray children = new JsonArray();
        for (JsonObject part : parts.values()) {
            if (part.get("deviceId").getAsInt() == hub.get("deviceId").getAsInt()) {
                children.add(part);
            }
        }
        copy.add("children", children);
        return copy;
    }

    /**
     * The address a hub is to reach the cloud at (host:port, as the Wi-Fi driver splits it) and the
     * key it is to use.
     */
    private JsonObject encrypt(String encryptKey) {
        JsonObject reply = new JsonObject();
        reply.addProperty("server", "127.0.0.1:" + server.getAddress().getPort());
        reply.addProperty("encryptKey", encryptKey);
        return reply;
    }

    private void record(JsonObject hub, JsonObject part, int type) {
        JsonObject event = new JsonObject();
        event.addProperty("eventRecordId", ++lastId);
        event.addProperty("userId", USER_ID);
        event.addProperty("companyCode", 0);
        event.addProperty("type", type);
        event.add("deviceId", hub.get("deviceId"));
        copyField(hub, "name", event, "deviceName");
        copyField(hub, "type", event, "deviceType");
        copyField(hub, "macAddress", event, "macAddress");
        event.addProperty("alarmTime", now());
        event.addProperty("alarmType", 0);
        event.addProperty("triggerType", TRIGGER_TYPE);
        event.addProperty("isDefend", type >= EVENT_AWAY && type <= EVENT_AWAY + 2);
        event.addProperty("hasImage", false);
        if (part != null) {
            copyField(part, "devicePartId", event, "devicePartId");
            copyField(part, "name", event, "partName");
            copyField(part, "barcode", event, "partBarcode");
            copyField(part, "location", event, "partLocation");
            copyField(part, "type", event, "partType");
        }
        events.add(0, event);
    }

    /**
     * Part barcodes are "LH", one digit, the part type in two hex digits, "01" and a 12-digit hex id,
     * as SMSReceiverService builds them: "LH795010000000000A1" is a siren, type 0x95 = 149.
     */
    private static int partType(String barcode) {
        if (barcode.length() == 19 && barcode.toUpperCase().startsWith("LH")) {
            return Integer.parseInt(barcode.substring(3, 5), 16);
        }
        return 0;
    }

    /**
     * Stores the sent fields (the app sends every value as text) with the JSON type the app reads
     * them back as: "true"/"false" as booleans, integers as numbers, the rest as text.
     */
    private static void copy(JsonObject body, JsonObject to) {
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            if (field.getValue().isJsonNull()) {
                continue;
            }
            String name = field.getKey();
            String value = field.getValue().getAsString();
            if (TEXT.contains(name)) {
                to.addProperty(name, value);
            } else if (value.equals("true") || value.equals("false")) {
                to.addProperty(name, Boolean.valueOf(value));
            } else if (value.matches("-?\\d+")) {
                to.addProperty(name, Long.valueOf(value));
            } else {
                to.addProperty(name, value);
            }
        }
    }

    private static void copyField(JsonObject from, String fromName, JsonObject to, String toName) {
        if (from.has(fromName)) {
            to.add(toName, from.get(fromName));
        }
    }

    private static JsonArray page(List<JsonObject> all, Map<String, String> query) {
        int start = query.containsKey("start") ? Math.max(0, Integer.parseInt(query.get("start"))) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : all.size();
        JsonArray page = new JsonArray();
        for (int i = start; i < all.size() && i < start + limit; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String need(JsonObject body, String name) throws Fail {
        String value = text(body, name);
        if (value == null || value.isEmpty()) {
            throw new Fail(400, CODE_PARAM, "missing " + name);
        }
        return value;
    }

    /**
     * {"result":1}, the exact text (no spaces) T1Manage and T1FittingManage look for.
     */
    private static JsonObject done() {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 1);
        return reply;
    }

    private static JsonObject error(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String randomHex(int length) {
        StringBuilder hex = new StringBuilder();
        while (hex.length() < length) {
            hex.append(Integer.toHexString(random.nextInt(16)));
        }
        return hex.toString();
    }

    private static String hmacMd5(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static class Fail extends Exception {
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
