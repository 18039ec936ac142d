// In-memory stand-in for the app's REST server (the real one can't be had here): serves the
// endpoints of com.tordalor.api.clients.* and the Places text search of GooglePlacesApiClient
// from the Store, on the JDK's com.sun.net.httpserver. Auth is HTTP Basic with the API key as
// user name. Run: main [port] (default 8089); tests: StubServer.start(port) ... stop().
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stubserver.Store.blank;
import static stubserver.Store.bool;
import static stubserver.Store.num;
import static stubserver.Store.str;

public class StubServer {

    private static final Gson GSON = new Gson();
    private static final int LIST_PAGE = 20;
    private static final int STREAM_PAGE = 50;
    private static final Set<String> KINDS = new LinkedHashSet<>(Arrays.asList("number", "percent", "currency", "duration", "timer"));
    private static final Set<String> VISIBILITIES = new LinkedHashSet<>(Arrays.asList("public", "private", "unlisted"));
    private static final String[] EDITABLE = {"label", "description", "units", "unit", "currencySymbol", "moreURL",
            "photoId", "photoURL", "photoTreatment"};

    private final HttpServer mServer;
    private final Store mStore = new Store();

    private StubServer(HttpServer server) {
        mServer = server;
        mStore.seed();
    }

    /** Starts a seeded server on 127.0.0.1:port (0 picks a free port, see getPort()). */
    public static StubServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer stub = new StubServer(server);
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer stub = start(port);
        System.out.println("StubServer listening on http://127.0.0.1:" + stub.getPort());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Req {
        String method, path, rawQuery, base;
        String[] seg;
        Map<String, String> query = new HashMap<>();
        byte[] body;
        String contentType;
        String callerId;   // null when anonymous
        JsonObject parsed;

        JsonObject json() {
            if (parsed == null) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JsonElement e = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text);
                if (!e.isJsonObject()) {
                    throw new HttpError(400, "expected a JSON object");
                }
                parsed = e.getAsJsonObject();
            }
            return parsed;
        }

        String q(String key) {
            return query.get(key);
        }
    }

    static class Resp {
        int status;
        String type;
        byte[] body;
        String location;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Resp json(int status, JsonElement e) {
        return new Resp(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    static Resp json(JsonElement e) {
        return json(200, e);
    }

    static Resp ok() {
        return json(new JsonObject());
    }

    static HttpError err(int status, String message) {
        return new HttpError(status, message);
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod().toUpperCase(Locale.US);
            r.path = ex.getRequestURI().getRawPath();
            r.rawQuery = ex.getRequestURI().getRawQuery();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (blank(host) ? "127.0.0.1:" + getPort() : host.trim());
            List<String> segs = new ArrayList<>();
            for (String s : r.path.split("/")) {
                if (!s.isEmpty()) {
                    segs.add(decode(s));
                }
            }
            r.seg = segs.toArray(new String[0]);
            if (r.rawQuery != null) {
                for (String pair : r.rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (!pair.isEmpty()) {
                        r.query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                    }
                }
            }
            r.body = readAll(ex.getRequestBody());
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            synchronized (mStore) {
                r.callerId = caller(ex.getRequestHeaders().getFirst("Authorization"));
                resp = route(r);
            }
        } catch (HttpError e) {
            resp = error(e.status, e.getMessage());
        } catch (com.google.gson.JsonParseException | IllegalStateException | NumberFormatException
                | UnsupportedOperationException | ClassCastException e) {
            resp = error(400, "bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = error(500, "server error: " + e);
        }
        System.out.println("StubServer: " + r.method + " " + r.path + (r.rawQuery != null ? "?" + r.rawQuery : "")
                + " -> " + resp.status);
        if (resp.location != null) {
            ex.getResponseHeaders().set("Location", resp.location);
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    private static Resp error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message != null ? message : "error " + status);
        return json(status, o);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** User id for "Basic base64(apiKey:)", or null. */
    private String caller(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        try {
            String decoded = new String(Base64.getDecoder().decode(authorization.substring(6)),
                    StandardCharsets.UTF_8);
            int colon = decoded.indexOf(':');
            return mStore.apiKeys.get(colon < 0 ? decoded : decoded.substring(0, colon));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** True when method and path match; "*" stands for any one segment. */
    private static boolean is(Req r, String method, String pattern) {
        String[] p = pattern.substring(1).split("/");
        if (!r.method.equals(method) || p.length != r.seg.length) {
            return false;
        }
        for (int i = 0; i < p.length; i++) {
            if (!p[i].equals("*") && !p[i].equals(r.seg[i])) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- routes

    private Resp route(Req r) throws IOException {
        // The Places text search route below is answered before any API-key check and hands on
        // only the query parameter, so a key, pagetoken, location, radius or type parameter is
        // ignored, unlike Google's Places service, which refuses a text search sent without a key.
        String[] s = r.seg;

        // Open to anyone.
        if (is(r, "GET", "/maps/api/place/textsearch/json")) return json(Outside.placesTextSearch(r.q("query")));
        if (is(r, "GET", "/photos/*")) return photo(s[1]);
        if (is(r, "GET", "/images/*")) return new Resp(200, "image/png", Outside.placeholderPng(s[1]));
        if (is(r, "GET", "/channels/*/configure")) return configurePage(r, s[1]);
        if (is(r, "GET", "/channels/*/choose")) return choose(r, s[1]);
        if (is(r, "POST", "/v1/users/exists/*")) return userExists(r, s[3]);
        if (is(r, "POST", "/v1/users/signin/*")) return signIn(r, s[3]);
        if (is(r, "GET", "/v1/userNameAvailable")) return userNameAvailable(r.q("u"));

        if (r.callerId == null) {
            throw err(401, "missing or unknown API key");
        }
        String me = r.callerId;

        // Channels
        if (is(r, "GET", "/v2/channels")) return page(r, new ArrayList<JsonElement>(channelViews(mStore.channels.keySet(), r.base)), "channels", LIST_PAGE);
        if (is(r, "GET", "/v1/channels/*")) return json(mStore.channelView(channel(s[2]), r.base));
        if (is(r, "GET", "/v1/channels/*/token")) return channelToken(me, channel(s[2]));

        // Devices
        if (is(r, "PUT", "/v1/users/*/devices/*")) return registerDevice(r, self(r, s[2]), s[4]);
        if (is(r, "DELETE", "/v1/users/*/devices/*")) {
            self(r, s[2]);
            mStore.devices.remove(s[4]);
            return ok();
        }

        // Metrics: literal paths before /v1/metrics/{id}
        if (is(r, "GET", "/v1/metrics/popular")) return popular(r);
        if (is(r, "GET", "/v1/metrics/search")) return searchNumbers(r);
        if (is(r, "GET", "/v1/metrics/stocks/search")) return stock(r);
        if (is(r, "GET", "/v1/metrics/weather/search")) return weather(r);
        if (is(r, "GET", "/v1/metrics/twitter/followers")) return twitterFollowers(r);
        if (is(r, "POST", "/v1/metrics")) return createMetric(r);
        if (is(r, "GET", "/v1/metrics/*")) return json(mStore.metricView(readable(me, s[2]), me, r.base));
        if (is(r, "PUT", "/v1/metrics/*")) return updateMetric(r, s[2]);
        if (is(r, "DELETE", "/v1/metrics/*")) return deleteMetric(me, s[2]);
        if (is(r, "POST", "/v1/metrics/*/photo")) return metricPhoto(r, s[2]);

        // Events, interactions, stream
        if (is(r, "POST", "/v1/metrics/*/events")) return createEvent(r, s[2]);
        if (is(r, "GET", "/v1/metrics/*/events")) return stream(r, readable(me, s[2]), true, false, "events", "nextURL");
        if (is(r, "DELETE", "/v1/metrics/*/events/*")) return deleteEvent(me, s[2], s[4]);
        if (is(r, "POST", "/v2/metrics/*/interactions")) return createInteraction(r, s[2]);
        if (is(r, "GET", "/v2/metrics/*/interactions")) return stream(r, readable(me, s[2]), false, true, "interactions", "next");
        if (is(r, "DELETE", "/v1/metrics/*/interactions/*")) return deleteInteraction(me, s[2], s[4]);
        if (is(r, "GET", "/v2/metrics/*/stream")) return stream(r, readable(me, s[2]), true, true, "items", "next");

        // Followers and subscriptions
        if (is(r, "GET", "/v1/metrics/*/subscriptions")) return followers(r, s[2]);
        if (is(r, "PUT", "/v1/metrics/*/subscriptions/*")) return updateSubscription(r, s[2], s[4]);
        if (is(r, "GET", "/v2/users/*/subscriptions")) return subscriptions(r, user(s[2]));
        if (is(r, "POST", "/v1/users/*/subscriptions/*")) return follow(r, self(r, s[2]), s[4]);
        if (is(r, "DELETE", "/v1/users/*/subscriptions/*")) return unfollow(self(r, s[2]), s[4]);
        if (is(r, "GET", "/v2/users/*/metrics")) return followedMetrics(r, user(s[2]));
        if (is(r, "GET", "/v1/users/*/channels")) return followedChannels(r, user(s[2]));

        // Permissions
        if (is(r, "GET", "/v1/metrics/*/permissions")) return permissions(me, s[2]);
        if (is(r, "GET", "/v1/metrics/*/permissions/*")) return permission(me, s[2], s[4]);
        if (is(r, "PUT", "/v1/metrics/*/permissions/*")) return savePermission(r, s[2], s[4]);
        if (is(r, "DELETE", "/v1/metrics/*/permissions/*")) return deletePermission(me, s[2], s[4]);

        // Users: literal paths before /v1/users/{id}
        if (is(r, "GET", "/v1/users/search")) return searchPeople(r);
        if (is(r, "GET", "/v1/users/*")) return json(mStore.userView(user(s[2]), me));
        if (is(r, "PUT", "/v1/users/*")) return updateUser(r, self(r, s[2]));
        if (is(r, "POST", "/v1/users/*/photo")) return userPhoto(r, self(r, s[2]));
        if (is(r, "GET", "/v1/users/*/prefs")) return json(Store.pub(mStore.prefsFor(str(user(s[2]), "id"))));
        if (is(r, "PUT", "/v1/users/*/prefs")) return savePrefs(r, self(r, s[2]), true);
        if (is(r, "PATCH", "/v1/users/*/prefs")) return savePrefs(r, self(r, s[2]), false);
        if (is(r, "POST", "/v1/users/*/resendEmailVerification")) {
            self(r, s[2]);
            return ok();
        }

        throw err(404, "no such endpoint: " + r.method + " " + r.path);
    }

    // ---------------------------------------------------------------- lookups

    private JsonObject user(String id) {
        JsonObject u = mStore.users.get(id);
        if (u == null) {
            throw err(404, "user not found");
        }
        return u;
    }

    /** The path's user, who must be the caller. */
    private String self(Req r, String userId) {
        user(userId);
        if (!userId.equals(r.callerId)) {
            throw err(403, "only the user themself may do this");
        }
        return userId;
    }

    private JsonObject channel(String id) {
        JsonObject c = mStore.channels.get(id);
        if (c == null) {
            throw err(404, "channel not found");
        }
        return c;
    }

    /** The metric if the caller may see it; 404 otherwise. */
    private JsonObject readable(String me, String metricId) {
        JsonObject m = mStore.metrics.get(metricId);
        if (m == null || !mStore.canRead(m, me)) {
            throw err(404, "number not found");
        }
        return m;
    }

    private List<JsonObject> channelViews(Iterable<String> ids, String base) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) {
            list.add(mStore.channelView(mStore.channels.get(id), base));
        }
        return list;
    }

    /** {key: [...], nextURL?} paged by ?offset=; nextURL is left out on the last page. */
    private static Resp page(Req r, List<JsonElement> all, String key, int size) {
        int offset = r.q("offset") != null ? Integer.parseInt(r.q("offset")) : 0;
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + size); i++) {
            list.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add(key, list);
        if (offset + size < all.size()) {
            o.addProperty("nextURL", r.base + r.path + "?offset=" + (offset + size));
        }
        return json(o);
    }

    // ---------------------------------------------------------------- sign-in and users

    private Resp userExists(Req r, String provider) {
        String token = socialToken(r, provider);
        JsonObject o = new JsonObject();
        o.addProperty("exists", mStore.identities.containsKey(provider + ":" + token));
        return json(o);
    }

    private String socialToken(Req r, String provider) {
        if (!Arrays.asList("fb", "tw", "g").contains(provider)) {
            throw err(404, "unknown provider");
        }
        String token = str(r.json(), provider.equals("tw") ? "oauth_token" : "token");
        if (blank(token)) {
            throw err(400, "token is required");
        }
        return token;
    }

    /**
     * The identity's user signs in; with apiKey the identity is linked to that user; otherwise a
     * new user is made (userName from the body, or generated).
     */
    private Resp signIn(Req r, String provider) {
        String token = socialToken(r, provider);
        JsonObject body = r.json();
        String userId = mStore.identities.get(provider + ":" + token);
        String linkKey = str(body, "apiKey");
        if (!blank(linkKey)) {
            String linkUser = mStore.apiKeys.get(linkKey);
            if (linkUser == null) {
                throw err(401, "unknown apiKey");
            }
            if (userId != null && !userId.equals(linkUser)) {
                throw err(409, "this account is already linked to another user");
            }
            userId = linkUser;
            mStore.link(mStore.users.get(userId), provider, token, null, str(body, "userName"));
        } else if (userId == null) {
            String id = mStore.newId();
            String wanted = blank(str(body, "userName")) ? "user" + id : str(body, "userName").trim();
            String userName = wanted;
            for (int n = 2; mStore.userByName(userName) != null; n++) {
                userName = wanted + n;
            }
            JsonObject u = mStore.addUser(id, userName, userName, null);
            mStore.link(u, provider, token, null, userName);
            userId = id;
        }
        int count = 0;
        for (JsonObject sub : mStore.subs.values()) {
            count += userId.equals(str(sub, "userId")) ? 1 : 0;
        }
        JsonObject o = new JsonObject();
        o.addProperty("apiKey", str(mStore.users.get(userId), "apiKey"));
        o.addProperty("subscriptionCount", count);
        o.add("user", mStore.userView(mStore.users.get(userId), userId));
        return json(o);
    }

    private Resp userNameAvailable(String u) {
        JsonObject o = new JsonObject();
        boolean valid = u != null && u.matches("[A-Za-z0-9_.]{1,30}");
        o.addProperty("valid", valid);
        o.addProperty("available", valid && mStore.userByName(u) == null);
        return json(o);
    }

    private Resp updateUser(Req r, String me) {
        JsonObject u = mStore.users.get(me);
        JsonObject body = r.json();
        String userName = str(body, "userName");
        if (userName != null) {
            JsonObject other = mStore.userByName(userName);
            if (other != null && other != u) {
                throw err(409, "that user name is taken");
            }
        }
        for (String f : new String[] {"fullName", "userName", "location", "email"}) {
            if (str(body, f) != null) {
                u.addProperty(f, str(body, f));
            }
        }
        return json(mStore.userView(u, me));
    }

    private Resp savePrefs(Req r, String me, boolean replace) {
        JsonObject p = mStore.prefsFor(me);
        JsonObject body = r.json();
        for (String f : new String[] {"measurementSystem", "sortOrder", "badgeMetricId"}) {
            String v = str(body, f);
            if (v != null && f.equals("measurementSystem")) {
                v = v.toLowerCase(Locale.US);
                if (!v.equals("imperial") && !v.equals("metric")) {
                    throw err(400, "measurementSystem must be imperial or metric");
                }
            }
            if (v != null) {
                p.addProperty(f, v);
            } else if (replace && !f.equals("measurementSystem")) {
                p.remove(f);
            }
        }
        return json(Store.pub(p));
    }

    private Resp searchPeople(Req r) {
        String q = r.q("q");
        if (blank(q)) {
            throw err(400, "q is required");
        }
        q = q.trim().toLowerCase(Locale.US);
        JsonArray list = new JsonArray();
        int more = 0;
        for (JsonObject u : mStore.users.values()) {
            if (String.valueOf(str(u, "userName")).toLowerCase(Locale.US).contains(q)
                    || String.valueOf(str(u, "fullName")).toLowerCase(Locale.US).contains(q)) {
                if (list.size() < LIST_PAGE) {
                    list.add(mStore.userView(u, r.callerId));
                } else {
                    more++;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("users", list);
        o.addProperty("moreCount", more);
        return json(o);
    }

    // ---------------------------------------------------------------- photos

    /** The bytes of the multipart part named "image". */
    private static byte[][] imagePart(Req r) {
        String type = r.contentType == null ? "" : r.contentType;
        int at = type.indexOf("boundary=");
        if (at < 0) {
            throw err(400, "expected multipart/form-data");
        }
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] body = r.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            if (headers.matches("(?is).*name=\"image\".*")) {
                String partType = "image/jpeg";
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.US).startsWith("content-type:")) {
                        partType = line.substring(13).trim();
                    }
                }
                return new byte[][] {Arrays.copyOfRange(body, headersEnd + 4, next), partType.getBytes(StandardCharsets.UTF_8)};
            }
            start = next + 2;
        }
        throw err(400, "no image part");
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Keeps the uploaded image and returns its URL on this server. */
    private String storePhoto(Req r, String prefix) {
        byte[][] part = imagePart(r);
        String name = prefix + "-" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
        mStore.photos.put(name, part[0]);
        mStore.photoTypes.put(name, new String(part[1], StandardCharsets.UTF_8));
        return r.base + "/photos/" + name;
    }

    private Resp photo(String name) {
        byte[] bytes = mStore.photos.get(name);
        if (bytes == null) {
            throw err(404, "photo not found");
        }
        return new Resp(200, mStore.photoTypes.get(name), bytes);
    }

    private Resp metricPhoto(Req r, String metricId) {
        JsonObject m = readable(r.callerId, metricId);
        if (!mStore.canEdit(m, r.callerId)) {
            throw err(403, "you may not edit this number");
        }
        m.addProperty("photoURL", storePhoto(r, "metric-" + metricId));
        m.remove("photoId");
        return json(mStore.metricView(m, r.callerId, r.base));
    }

    private Resp userPhoto(Req r, String me) {
        JsonObject u = mStore.users.get(me);
        u.addProperty("photoURL", storePhoto(r, "user-" + me));
        return json(mStore.userView(u, me));
    }

    // ---------------------------------------------------------------- metrics

    private Resp popular(Req r) {
        int count = r.q("count") != null ? Integer.parseInt(r.q("count")) : 20;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : mStore.metrics.values()) {
            if ("public".equals(str(m, "visibility"))) {
                list.add(m);
            }
        }
        list.sort((a, b) -> Integer.compare(mStore.subscriberCount(str(b, "id")), mStore.subscriberCount(str(a, "id"))));
        JsonArray out = new JsonArray();
        for (JsonObject m : list.subList(0, Math.min(count, list.size()))) {
            out.add(mStore.metricView(m, r.callerId, r.base));
        }
        return json(out);
    }

    private Resp searchNumbers(Req r) {
        String q = r.q("q");
        String f = r.q("f") == null ? "label" : r.q("f");
        if (blank(q) || !(f.equals("label") || f.equals("description"))) {
            throw err(400, "q is required and f must be label or description");
        }
        q = q.trim().toLowerCase(Locale.US);
        JsonArray list = new JsonArray();
        int more = 0;
        for (JsonObject m : mStore.metrics.values()) {
            String text = str(m, f);
            if ("public".equals(str(m, "visibility")) && text != null && text.toLowerCase(Locale.US).contains(q)) {
                if (list.size() < STREAM_PAGE) {
                    list.add(mStore.metricView(m, r.callerId, r.base));
                } else {
                    more++;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("metrics", list);
        o.addProperty("moreCount", more);
        return json(o);
    }

    private Resp stock(Req r) {
        String symbol = r.q("symbol") == null ? "" : r.q("symbol").trim().toUpperCase(Locale.US);
        JsonObject m = mStore.stockMetric(symbol);
        if (m == null) {
            throw err(404, "no stock with the symbol " + symbol);
        }
        return json(mStore.metricView(m, r.callerId, r.base));
    }

    private Resp weather(Req r) {
        if (r.q("lat") == null || r.q("lon") == null) {
            throw err(400, "lat and lon are required");
        }
        Outside.Place place = Outside.nearestPlace(Double.parseDouble(r.q("lat")), Double.parseDouble(r.q("lon")));
        if (place == null) {
            throw err(404, "no weather data for this location");
        }
        String system = str(mStore.prefsFor(r.callerId), "measurementSystem");
        return json(mStore.metricView(mStore.weatherMetric(place, system), r.callerId, r.base));
    }

    /** The caller's Twitter followers number (made on first use), which the caller follows. */
    private Resp twitterFollowers(Req r) {
        JsonObject u = mStore.users.get(r.callerId);
        if (str(u, "twId") == null) {
            throw err(404, "no Twitter account is connected");
        }
        JsonObject found = null;
        for (JsonObject m : mStore.metrics.values()) {
            if ("twitter-followers".equals(str(m, "sourceClass")) && r.callerId.equals(str(m, "sourceKey"))) {
                found = m;
            }
        }
        if (found == null) {
            String screenName = str(u, "twScreenName");
            found = mStore.addMetric(null, r.callerId, "Twitter followers", "number", null, "public");
            found.addProperty("description", "Followers of @" + screenName + " on Twitter");
            found.addProperty("units", "followers");
            found.addProperty("unit", "follower");
            found.addProperty("photoId", "twitter-followers");
            found.addProperty("sourceClass", "twitter-followers");
            found.addProperty("sourceKey", r.callerId);
            mStore.addEvent(found, r.callerId, BigDecimal.valueOf(Outside.twitterFollowers(screenName)),
                    System.currentTimeMillis());
        } else if (!mStore.subs.containsKey(r.callerId + ":" + str(found, "id"))) {
            mStore.subscribe(r.callerId, str(found, "id"), null);
        }
        return json(mStore.metricView(found, r.callerId, r.base));
    }

    /** POST /v1/metrics (MetricCreateBody): owned and followed by the caller, with a first event. */
    private Resp createMetric(Req r) {
        JsonObject b = r.json();
        String kind = str(b, "kind") == null ? "number" : str(b, "kind");
        if (!KINDS.contains(kind)) {
            throw err(400, "unknown kind " + kind);
        }
        String visibility = str(b, "visiblity") != null ? str(b, "visiblity")
                : str(b, "visibility") != null ? str(b, "visibility") : bool(b, "private") ? "private" : "public";
        if (!VISIBILITIES.contains(visibility)) {
            throw err(400, "unknown visibility " + visibility);
        }
        BigDecimal value = num(b, "value") != null ? num(b, "value") : BigDecimal.ZERO;
        JsonObject m = mStore.addMetric(null, r.callerId, str(b, "label"), kind, value, visibility);
        for (String f : new String[] {"description", "photoId", "sourceClass", "currencySymbol"}) {
            if (str(b, f) != null) {
                m.addProperty(f, str(b, f));
            }
        }
        mStore.addEvent(m, r.callerId, value, System.currentTimeMillis());
        return json(mStore.metricView(m, r.callerId, r.base));
    }

    /** PUT /v1/metrics/{id}: replaces the editable fields; value, owner and counts are ignored. */
    private Resp updateMetric(Req r, String metricId) {
        JsonObject m = readable(r.callerId, metricId);
        if (!mStore.canEdit(m, r.callerId)) {
            throw err(403, "you may not edit this number");
        }
        JsonObject b = r.json();
        String kind = str(b, "kind");
        if (kind != null && !KINDS.contains(kind)) {
            throw err(400, "unknown kind " + kind);
        }
        String visibility = str(b, "visibility") != null ? str(b, "visibility")
                : b.has("private") ? (bool(b, "private") ? "private" : "public") : str(m, "visibility");
        if (!VISIBILITIES.contains(visibility)) {
            throw err(400, "unknown visibility " + visibility);
        }
        for (String f : EDITABLE) {
            if (b.has(f) && !b.get(f).isJsonNull()) {
                m.add(f, b.get(f).deepCopy());
            } else {
                m.remove(f);
            }
        }
        if (kind != null) {
            m.addProperty("kind", kind);
        }
        if (b.has("precision")) {
            m.addProperty("precision", b.get("precision").getAsInt());
        }
        m.addProperty("visibility", visibility);
        return json(mStore.metricView(m, r.callerId, r.base));
    }

    private Resp deleteMetric(String me, String metricId) {
        JsonObject m = readable(me, metricId);
        if (!mStore.isOwner(m, me)) {
            throw err(403, "only the owner may delete this number");
        }
        mStore.deleteMetric(metricId);
        return ok();
    }

    // ---------------------------------------------------------------- events, interactions, stream

    private Resp createEvent(Req r, String metricId) {
        JsonObject m = readable(r.callerId, metricId);
        if (!mStore.canUpdateValue(m, r.callerId)) {
            throw err(403, "you may not update this number");
        }
        BigDecimal value = num(r.json(), "value");
        if (value == null) {
            throw err(400, "value is required");
        }
        return json(Store.pub(mStore.addEvent(m, r.callerId, value, System.currentTimeMillis())));
    }

    private Resp deleteEvent(String me, String metricId, String eventId) {
        JsonObject m = readable(me, metricId);
        JsonObject e = mStore.items.get(eventId);
        if (e == null || !"event".equals(str(e, "kind")) || !metricId.equals(str(e, "metricId"))) {
            throw err(404, "event not found");
        }
        if (!mStore.canUpdateValue(m, me)) {
            throw err(403, "you may not update this number");
        }
        mStore.items.remove(eventId);
        List<JsonObject> left = mStore.itemsOf(metricId, true, false);
        if (!left.isEmpty()) {
            m.add("value", left.get(0).get("value"));
            Store.touch(m, Store.time(left.get(0)));
        }
        return ok();
    }

    private Resp createInteraction(Req r, String metricId) {
        readable(r.callerId, metricId);
        JsonObject b = r.json();
        String kind = str(b, "kind");
        if (!"comment".equals(kind) && !"like".equals(kind)) {
            throw err(400, "kind must be comment or like");
        }
        if ("comment".equals(kind) && blank(str(b, "commentBody"))) {
            throw err(400, "commentBody is required");
        }
        JsonObject i = mStore.addInteraction(metricId, r.callerId, kind, "comment".equals(kind) ? str(b, "commentBody") : null,
                str(b, "eventId"), System.currentTimeMillis());
        return json(Store.pub(i));
    }

    private Resp deleteInteraction(String me, String metricId, String interactionId) {
        JsonObject m = readable(me, metricId);
        JsonObject i = mStore.items.get(interactionId);
        if (i == null || "event".equals(str(i, "kind")) || !metricId.equals(str(i, "metricId"))) {
            throw err(404, "interaction not found");
        }
        if (!me.equals(str(i, "authorId")) && !mStore.isOwner(m, me)) {
            throw err(403, "only the author or the number's owner may delete this");
        }
        mStore.items.remove(interactionId);
        return ok();
    }

    /**
     * Newest first, paged by ?before=<millis>_<id> (items strictly older than that one); the
     * cursor field (next or nextURL) is left out on the last page. meta.oldest is the time of the
     * metric's oldest event.
     */
    private Resp stream(Req r, JsonObject m, boolean events, boolean interactions, String key, String nextKey) {
        String metricId = str(m, "id");
        List<JsonObject> all = mStore.itemsOf(metricId, events, interactions);
        int size = r.q("count") != null ? Integer.parseInt(r.q("count")) : STREAM_PAGE;
        long beforeT = Long.MAX_VALUE, beforeId = Long.MAX_VALUE;
        if (r.q("before") != null) {
            String[] cursor = r.q("before").split("_");
            beforeT = Long.parseLong(cursor[0]);
            beforeId = Long.parseLong(cursor[1]);
        }
        JsonArray list = new JsonArray();
        JsonObject last = null;
        boolean more = false;
        for (JsonObject i : all) {
            long t = Store.time(i), id = Long.parseLong(str(i, "id"));
            if (t > beforeT || (t == beforeT && id >= beforeId)) {
                continue;
            }
            if (list.size() == size) {
                more = true;
                break;
            }
            list.add(Store.pub(i));
            last = i;
        }
        JsonObject o = new JsonObject();
        o.add(key, list);
        if (more) {
            o.addProperty(nextKey, r.base + r.path + "?before=" + Store.time(last) + "_" + str(last, "id")
                    + (r.q("count") != null ? "&count=" + size : ""));
        }
        JsonObject meta = new JsonObject();
        List<JsonObject> eventList = mStore.itemsOf(metricId, true, false);
        if (!eventList.isEmpty()) {
            meta.add("oldest", eventList.get(eventList.size() - 1).get("updated"));
        }
        o.add("meta", meta);
        return json(o);
    }

    // ---------------------------------------------------------------- subscriptions

    private Resp followers(Req r, String metricId) {
        readable(r.callerId, metricId);
        JsonArray list = new JsonArray();
        for (JsonObject s : mStore.subs.values()) {
            if (metricId.equals(str(s, "metricId"))) {
                list.add(mStore.subscriptionView(s, r.callerId, r.base, false, true));
            }
        }
        return json(list);
    }

    /** All of the user's subscriptions in one response, each with its metric (owner, channel). */
    private Resp subscriptions(Req r, JsonObject u) {
        JsonArray list = new JsonArray();
        for (JsonObject s : mStore.subs.values()) {
            JsonObject m = mStore.metrics.get(str(s, "metricId"));
            if (str(u, "id").equals(str(s, "userId")) && mStore.canRead(m, r.callerId)) {
                list.add(mStore.subscriptionView(s, r.callerId, r.base, true, false));
            }
        }
        JsonObject o = new JsonObject();
        o.add("subscriptions", list);
        return json(o);
    }

    private Resp follow(Req r, String me, String metricId) {
        readable(me, metricId);
        if (mStore.subs.containsKey(me + ":" + metricId)) {
            throw err(409, "already subscribed");
        }
        JsonObject s = mStore.subscribe(me, metricId, r.json());
        return json(mStore.subscriptionView(s, me, r.base, true, false));
    }

    private Resp unfollow(String me, String metricId) {
        if (mStore.subs.remove(me + ":" + metricId) == null) {
            throw err(404, "not subscribed");
        }
        return ok();
    }

    /** PUT /v1/metrics/{metricId}/subscriptions/{userId}: the caller's notification settings. */
    private Resp updateSubscription(Req r, String metricId, String userId) {
        self(r, userId);
        JsonObject s = mStore.subs.get(userId + ":" + metricId);
        if (s == null) {
            throw err(404, "not subscribed");
        }
        Store.applyNotifications(s, r.json());
        return json(mStore.subscriptionView(s, userId, r.base, false, false));
    }

    private Resp followedMetrics(Req r, JsonObject u) {
        List<JsonElement> all = new ArrayList<>();
        for (JsonObject s : mStore.subs.values()) {
            JsonObject m = mStore.metrics.get(str(s, "metricId"));
            boolean visible = r.callerId.equals(str(u, "id")) || "public".equals(str(m, "visibility"));
            if (str(u, "id").equals(str(s, "userId")) && visible) {
                all.add(mStore.metricView(m, r.callerId, r.base));
            }
        }
        return page(r, all, "metrics", LIST_PAGE);
    }

    private Resp followedChannels(Req r, JsonObject u) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject s : mStore.subs.values()) {
            String channelId = str(mStore.metrics.get(str(s, "metricId")), "channelId");
            if (str(u, "id").equals(str(s, "userId")) && channelId != null && mStore.channels.containsKey(channelId)) {
                ids.add(channelId);
            }
        }
        return page(r, new ArrayList<JsonElement>(channelViews(ids, r.base)), "channels", LIST_PAGE);
    }

    // ---------------------------------------------------------------- permissions

    private Resp permissions(String me, String metricId) {
        readable(me, metricId);
        JsonArray list = new JsonArray();
        for (JsonObject p : mStore.perms.values()) {
            if (metricId.equals(str(p, "metricId"))) {
                list.add(mStore.permissionView(p, me));
            }
        }
        JsonObject o = new JsonObject();
        o.add("permissions", list);
        return json(o);
    }

    private Resp permission(String me, String metricId, String userId) {
        JsonObject m = mStore.metrics.get(metricId);
        if (m == null) {
            throw err(404, "number not found");
        }
        if (!me.equals(userId) && !mStore.canRead(m, me)) {
            throw err(404, "number not found");
        }
        JsonObject p = mStore.perm(metricId, userId);
        if (p == null) {
            throw err(404, "no permission for this user");
        }
        return json(mStore.permissionView(p, me));
    }

    private Resp savePermission(Req r, String metricId, String userId) {
        JsonObject m = readable(r.callerId, metricId);
        if (!mStore.canManagePermissions(m, r.callerId)) {
            throw err(403, "you may not change the permissions of this number");
        }
        user(userId);
        JsonObject b = r.json();
        JsonObject p = new JsonObject();
        p.addProperty("userId", userId);
        p.addProperty("metricId", metricId);
        for (String f : new String[] {"readMetric", "updateValue", "editMetric", "editPermissions"}) {
            p.addProperty(f, bool(b, f));
        }
        mStore.perms.put(metricId + ":" + userId, p);
        return json(mStore.permissionView(p, r.callerId));
    }

    private Resp deletePermission(String me, String metricId, String userId) {
        JsonObject m = readable(me, metricId);
        if (!me.equals(userId) && !mStore.canManagePermissions(m, me)) {
            throw err(403, "you may not change the permissions of this number");
        }
        if (mStore.perms.remove(metricId + ":" + userId) == null) {
            throw err(404, "no permission for this user");
        }
        return ok();
    }

    // ---------------------------------------------------------------- devices and channels

    private Resp registerDevice(Req r, String me, String token) {
        JsonObject d = new JsonObject();
        d.addProperty("deviceToken", token);
        d.addProperty("userId", me);
        d.addProperty("platform", str(r.json(), "platform"));
        mStore.devices.put(token, d);
        return json(d);
    }

    private Resp channelToken(String me, JsonObject c) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mStore.channelTokens.put(token, new String[] {str(c, "id"), me});
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return json(o);
    }

    /** The token's user id, if the token was issued for this channel. */
    private String tokenUser(Req r, String channelId) {
        String[] t = r.q("token") == null ? null : mStore.channelTokens.get(r.q("token"));
        if (t == null || !t[0].equals(channelId) || (r.q("userId") != null && !r.q("userId").equals(t[1]))) {
            throw err(401, "unknown channel token");
        }
        return t[1];
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The channel's configuration page (configURL?token=&userId=&platform=&clientVersion=): the
     * user ticks the channel's numbers; the page hands them back by navigating to
     * nmrs-metric-choose://<id>-<id> (or nmrs-metric-close:// on Cancel), which the app intercepts.
     * Without script the form goes to /choose, which redirects there.
     */
    private Resp configurePage(Req r, String channelId) {
        JsonObject c = channel(channelId);
        tokenUser(r, channelId);
        StringBuilder b = new StringBuilder();
        b.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(html(str(c, "label"))).append("</title></head><body>")
                .append("<h3>Choose numbers from ").append(html(str(c, "label"))).append("</h3>")
                .append("<form id=\"choose\" action=\"/channels/").append(channelId).append("/choose\" method=\"get\">")
                .append("<input type=\"hidden\" name=\"token\" value=\"").append(html(r.q("token"))).append("\">");
        for (JsonObject m : mStore.metrics.values()) {
            if (channelId.equals(str(m, "channelId"))) {
                b.append("<p><label><input type=\"checkbox\" name=\"m\" value=\"").append(str(m, "id"))
                        .append("\" checked> ").append(html(str(m, "label"))).append("</label></p>");
            }
        }
        b.append("<p><button type=\"submit\">Add</button> <a href=\"nmrs-metric-close://\">Cancel</a></p></form>")
                .append("<script>document.getElementById('choose').onsubmit = function() {")
                .append("var ids = [], boxes = document.querySelectorAll('input[name=m]:checked');")
                .append("for (var i = 0; i < boxes.length; i++) ids.push(boxes[i].value);")
                .append("window.location.href = 'nmrs-metric-choose://' + ids.join('-'); return false; };</script>")
                .append("</body></html>");
        return new Resp(200, "text/html; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET /channels/{id}/choose?token=&m=..&m=..: redirects to nmrs-metric-choose://<ids>. */
    private Resp choose(Req r, String channelId) {
        channel(channelId);
        tokenUser(r, channelId);
        List<String> ids = new ArrayList<>();
        for (String pair : r.rawQuery.split("&")) {
            if (pair.startsWith("m=") && mStore.metrics.containsKey(decode(pair.substring(2)))
                    && channelId.equals(str(mStore.metrics.get(decode(pair.substring(2))), "channelId"))) {
                ids.add(decode(pair.substring(2)));
            }
        }
        Resp resp = new Resp(302, "text/plain; charset=utf-8", new byte[0]);
        resp.location = "nmrs-metric-choose://" + String.join("-", ids);
        return resp;
    }
}
