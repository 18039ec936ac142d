// In-memory stand-in for the app's REST server: the one JSON store behind StubServer. Users,
// numbers (metrics), stream items, subscriptions, permissions and channels are kept as Gson
// JsonObjects under the field names the app reads; fields starting with "_" never leave it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Store {

    static final String EDITORS_PICKS_ID = "353373573336571961";
    static final String WEATHER_ID = "2857063641693099536";
    static final String STOCKS_ID = "6934587669132928985";
    static final String DEMO_ID = "1001";
    static final String ALICE_ID = "1002";
    static final String SENSORS_ID = "1003";
    static final String CHANNEL_ID = "3001";
    static final String GOLD_ID = "7081126591154125596";

    static final long DAY = 24L * 3600 * 1000;

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> apiKeys = new HashMap<>();          // api key -> user id
    final Map<String, String> identities = new HashMap<>();       // "fb:<token>" -> user id
    final Map<String, JsonObject> prefs = new HashMap<>();        // user id -> UserPreferences
    final Map<String, JsonObject> metrics = new LinkedHashMap<>();
    final Map<String, JsonObject> items = new LinkedHashMap<>();  // events and interactions
    final Map<String, JsonObject> subs = new LinkedHashMap<>();   // "<userId>:<metricId>"
    final Map<String, JsonObject> perms = new LinkedHashMap<>();  // "<metricId>:<userId>"
    final Map<String, JsonObject> channels = new LinkedHashMap<>();
    final Map<String, String[]> channelTokens = new HashMap<>();  // token -> {channelId, userId}
    final Map<String, JsonObject> devices = new HashMap<>();      // push token -> DeviceRegistration
    final Map<String, byte[]> photos = new HashMap<>();           // file name -> bytes
    final Map<String, String> photoTypes = new HashMap<>();

    private long mNextId = 10000;

    String newId() {
        return String.valueOf(mNextId++);
    }

    // ---------------------------------------------------------------- small JSON helpers

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static BigDecimal num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsBigDecimal();
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A copy without the store's own "_" fields. */
    static JsonObject pub(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                c.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return c;
    }

    /** Sets "updated" (ISO-8601 UTC) and the sortable "_t" (epoch millis). */
    static void touch(JsonObject o, long millis) {
        o.addProperty("_t", millis);
        o.addProperty("updated", Instant.ofEpochMilli(millis).toString());
    }

    static long time(JsonObject o) {
        return o.get("_t").getAsLong();
    }

    // ---------------------------------------------------------------- access rules

    JsonObject perm(String metricId, String userId) {
        return perms.get(metricId + ":" + userId);
    }

    boolean isOwner(JsonObject m, String userId) {
        return str(m, "ownerId").equals(userId);
    }

    boolean canRead(JsonObject m, String userId) {
        JsonObject p = perm(str(m, "id"), userId);
        return !"private".equals(str(m, "visibility")) || isOwner(m, userId)
                || subs.containsKey(userId + ":" + str(m, "id"))
                || (p != null && (bool(p, "readMetric") || bool(p, "updateValue") || bool(p, "editMetric")));
    }

    boolean canUpdateValue(JsonObject m, String userId) {
        JsonObject p = perm(str(m, "id"), userId);
        return isOwner(m, userId) || (p != null && bool(p, "updateValue"));
    }

    boolean canEdit(JsonObject m, String userId) {
        JsonObject p = perm(str(m, "id"), userId);
        return isOwner(m, userId) || (p != null && bool(p, "editMetric"));
    }

    boolean canManagePermissions(JsonObject m, String userId) {
        JsonObject p = perm(str(m, "id"), userId);
        return isOwner(m, userId) || (p != null && bool(p, "editPermissions"));
    }

    int subscriberCount(String metricId) {
        int n = 0;
        for (JsonObject s : subs.values()) {
            n += metricId.equals(str(s, "metricId")) ? 1 : 0;
        }
        return n;
    }

    // ---------------------------------------------------------------- views (what the app reads)

    /** ServerUser; apiKey and email only for the user themself. */
    JsonObject userView(JsonObject u, String callerId) {
        JsonObject o = pub(u);
        if (!str(u, "id").equals(callerId)) {
            o.remove("apiKey");
            o.remove("email");
        }
        return o;
    }

    /** Channel, with its URLs on this server. */
    JsonObject channelView(JsonObject c, String base) {
        JsonObject o = pub(c);
        String id = str(c, "id");
        o.addProperty("photoURL", base + "/images/channel-" + id + ".png");
        o.addProperty("chooserIconURL", base + "/images/channel-" + id + ".png");
        o.addProperty("configURL", base + "/channels/" + id + "/configure");
        return o;
    }

    /** Metric with owner (and channel) embedded and the caller's writeable flag. */
    JsonObject metricView(JsonObject m, String callerId, String base) {
        JsonObject o = pub(m);
        o.addProperty("private", "private".equals(str(m, "visibility")));
        o.addProperty("writeable", canUpdateValue(m, callerId));
        o.addProperty("subscriberCount", subscriberCount(str(m, "id")));
        o.add("owner", userView(users.get(str(m, "ownerId")), callerId));
        JsonObject channel = channels.get(str(m, "channelId"));
        if (channel != null) {
            o.add("channel", channelView(channel, base));
        }
        return o;
    }

    /** UserSubscription, optionally with its metric and user embedded. */
    JsonObject subscriptionView(JsonObject s, String callerId, String base, boolean withMetric, boolean withUser) {
        JsonObject o = pub(s);
        if (withMetric) {
            o.add("metric", metricView(metrics.get(str(s, "metricId")), callerId, base));
        }
        if (withUser) {
            o.add("user", userView(users.get(str(s, "userId")), callerId));
        }
        return o;
    }

    JsonObject permissionView(JsonObject p, String callerId) {
        JsonObject o = pub(p);
        o.add("user", userView(users.get(str(p, "userId")), callerId));
        return o;
    }

    JsonObject prefsFor(String userId) {
        JsonObject p = prefs.get(userId);
        if (p == null) {
            p = new JsonObject();
            p.addProperty("userId", userId);
            p.addProperty("measurementSystem", "imperial");
            prefs.put(userId, p);
        }
        return p;
    }

    // ---------------------------------------------------------------- changes

    JsonObject addUser(String id, String userName, String fullName, String apiKey) {
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("userName", userName);
        u.addProperty("fullName", fullName);
        u.addProperty("apiKey", apiKey != null ? apiKey : UUID.randomUUID().toString().replace("-", ""));
        u.addProperty("emailVerified", false);
        u.addProperty("notificationsEnabled", true);
        u.add("linkedSocialAccounts", new JsonArray());
        users.put(id, u);
        apiKeys.put(str(u, "apiKey"), id);
        return u;
    }

    JsonObject userByName(String userName) {
        for (JsonObject u : users.values()) {
            if (userName.equalsIgnoreCase(str(u, "userName"))) {
                return u;
            }
        }
        return null;
    }

    /** Ties a social identity (provider "fb", "tw" or "g", keyed on its token) to a user. */
    void link(JsonObject u, String provider, String token, String providerId, String screenName) {
        identities.put(provider + ":" + token, str(u, "id"));
        String id = providerId != null ? providerId : Long.toString(token.hashCode() & 0xffffffffL);
        String account = provider.equals("fb") ? "facebook" : provider.equals("tw") ? "twitter" : "google";
        u.addProperty(provider.equals("fb") ? "fbId" : provider.equals("tw") ? "twId" : "gId", id);
        if (provider.equals("tw")) {
            u.addProperty("twScreenName", screenName != null ? screenName : str(u, "userName"));
        }
        JsonArray linked = u.getAsJsonArray("linkedSocialAccounts");
        boolean has = false;
        for (JsonElement e : linked) {
            has |= e.getAsString().equals(account);
        }
        if (!has) {
            linked.add(account);
        }
    }

    /** A new metric owned by ownerId, followed by its owner; value 0 when null. */
    JsonObject addMetric(String id, String ownerId, String label, String kind, BigDecimal value, String visibility) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id != null ? id : newId());
        m.addProperty("ownerId", ownerId);
        m.addProperty("label", label);
        m.addProperty("kind", kind);
        m.addProperty("value", value != null ? value : BigDecimal.ZERO);
        m.addProperty("visibility", visibility);
        touch(m, System.currentTimeMillis());
        metrics.put(str(m, "id"), m);
        subscribe(ownerId, str(m, "id"), null);
        return m;
    }

    /** A subscription with the notification fields of body (all off and no thresholds if absent). */
    JsonObject subscribe(String userId, String metricId, JsonObject body) {
        JsonObject s = new JsonObject();
        s.addProperty("userId", userId);
        s.addProperty("metricId", metricId);
        applyNotifications(s, body);
        subs.put(userId + ":" + metricId, s);
        return s;
    }

    static final String[] NOTIFY_FLAGS = {"notificationsEnabled", "notifyOnAnyChange", "notifyWhenAboveSet",
            "notifyWhenBelowSet", "notifyOnPercentChangeSet", "notifyOnComment", "notifyOnLike", "notifyOnError",
            "notifyOnFollow"};
    static final String[] NOTIFY_NUMBERS = {"notifyWhenAbove", "notifyWhenBelow", "notifyOnPercentChange"};

    static void applyNotifications(JsonObject s, JsonObject body) {
        for (String f : NOTIFY_FLAGS) {
            s.addProperty(f, bool(body, f));
        }
        for (String f : NOTIFY_NUMBERS) {
            BigDecimal n = num(body, f);
            if (n != null) {
                s.addProperty(f, n);
            } else {
                s.remove(f);
            }
        }
    }

    /** Appends an event at time millis and makes it the metric's value. */
    JsonObject addEvent(JsonObject m, String authorId, BigDecimal value, long millis) {
        value = new BigDecimal(value.toPlainString());
        JsonObject e = new JsonObject();
        e.addProperty("id", newId());
        e.addProperty("kind", "event");
        e.addProperty("metricId", str(m, "id"));
        e.addProperty("authorId", authorId);
        e.addProperty("value", value);
        if (bool(m, "isOwnedByChannel")) {
            e.addProperty("channelAuthorId", str(m, "channelId"));
        }
        touch(e, millis);
        items.put(str(e, "id"), e);
        m.addProperty("value", value);
        touch(m, millis);
        return e;
    }

    JsonObject addInteraction(String metricId, String authorId, String kind, String commentBody, String eventId, long millis) {
        JsonObject i = new JsonObject();
        i.addProperty("id", newId());
        i.addProperty("kind", kind);
        i.addProperty("metricId", metricId);
        i.addProperty("authorId", authorId);
        if (commentBody != null) {
            i.addProperty("commentBody", commentBody);
        }
        if (eventId != null) {
            i.addProperty("eventId", eventId);
        }
        touch(i, millis);
        items.put(str(i, "id"), i);
        return i;
    }

    /** One event a day up to now, oldest first: base with a steady wobble of +-share. */
    void addHistory(JsonObject m, String authorId, double base, double share, int days, int scale) {
        long now = System.currentTimeMillis();
        for (int i = days - 1; i >= 0; i--) {
            double v = base * (1 + share * Math.sin(i * 0.7) * Math.cos(i * 0.23));
            addEvent(m, authorId, BigDecimal.valueOf(v).setScale(scale, BigDecimal.ROUND_HALF_UP), now - i * DAY);
        }
    }

    /** Items of a metric, newest first. */
    List<JsonObject> itemsOf(String metricId, boolean events, boolean interactions) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject i : items.values()) {
            boolean isEvent = "event".equals(str(i, "kind"));
            if (metricId.equals(str(i, "metricId")) && (isEvent ? events : interactions)) {
                list.add(i);
            }
        }
        list.sort((a, b) -> time(a) != time(b) ? Long.compare(time(b), time(a))
                : Long.compare(Long.parseLong(str(b, "id")), Long.parseLong(str(a, "id"))));
        return list;
    }

    /** Removes a metric and everything hanging off it. */
    void deleteMetric(String metricId) {
        metrics.remove(metricId);
        items.values().removeIf(i -> metricId.equals(str(i, "metricId")));
        subs.values().removeIf(s -> metricId.equals(str(s, "metricId")));
        perms.values().removeIf(p -> metricId.equals(str(p, "metricId")));
    }

    // ---------------------------------------------------------------- seed

    void seed() {
        long now = System.currentTimeMillis();

        addUser(EDITORS_PICKS_ID, "editorspicks", "Editor's Picks", "editors-picks-api-key");
        addUser(WEATHER_ID, "weather", "Weather", "weather-api-key");
        addUser(STOCKS_ID, "stocks", "Stock Prices", "stocks-api-key");
        JsonObject demo = addUser(DEMO_ID, "demo", "Demo User", "demo-api-key");
        demo.addProperty("email", "demo@example.com");
        demo.addProperty("emailVerified", true);
        demo.addProperty("location", "San Francisco, CA");
        link(demo, "fb", "fb-demo", "100001", null);
        link(demo, "tw", "tw-demo", "200001", "demo_numbers");
        link(demo, "g", "g-demo", "300001", null);
        JsonObject alice = addUser(ALICE_ID, "alice", "Alice Example", "alice-api-key");
        alice.addProperty("email", "alice@example.com");
        link(alice, "fb", "fb-alice", "100002", null);
        addUser(SENSORS_ID, "sensors", "Demo Sensors", "sensors-api-key");

        JsonObject channel = new JsonObject();
        channel.addProperty("id", CHANNEL_ID);
        channel.addProperty("ownerId", SENSORS_ID);
        channel.addProperty("label", "Demo Sensors");
        channel.addProperty("description", "Readings from the sensors in the demo office.");
        channel.addProperty("addShowsDetail", true);
        channel.addProperty("status", "active");
        channel.addProperty("ownsItsMetrics", true);
        channel.addProperty("noConfigUI", false);
        channel.addProperty("sortOrder", 4500);
        channels.put(CHANNEL_ID, channel);

        // Alice's coffee: 60 days of events, so the stream and the events list page.
        JsonObject coffee = addMetric("2001", ALICE_ID, "Coffee cups today", "number", null, "public");
        coffee.addProperty("description", "How many cups of coffee I have had today.");
        coffee.addProperty("units", "cups");
        coffee.addProperty("unit", "cup");
        coffee.addProperty("photoId", "food-wheel");
        addHistory(coffee, ALICE_ID, 4, 0.5, 60, 0);
        addInteraction("2001", DEMO_ID, "comment", "That is a lot of coffee!", null, now - 3600 * 1000);
        addInteraction("2001", DEMO_ID, "like", null, null, now - 1800 * 1000);
        addInteraction("2001", EDITORS_PICKS_ID, "like", null, null, now - 900 * 1000);

        JsonObject population = addMetric("2002", EDITORS_PICKS_ID, "World population", "number", null, "public");
        population.addProperty("description", "Estimated number of people on Earth.");
        population.addProperty("units", "people");
        population.addProperty("unit", "person");
        population.addProperty("photoId", "blue-sky-path");
        addHistory(population, EDITORS_PICKS_ID, 8100000000.0, 0.001, 10, 0);

        JsonObject newYear = addMetric("2003", EDITORS_PICKS_ID, "New Year 2030", "timer",
                BigDecimal.valueOf(1893456000L), "public");
        newYear.addProperty("description", "Counting down to midnight UTC, January 1st 2030.");
        newYear.addProperty("photoId", "champagne");
        addEvent(newYear, EDITORS_PICKS_ID, BigDecimal.valueOf(1893456000L), now - 2 * DAY);

        JsonObject run = addMetric("2004", DEMO_ID, "Longest run", "duration", null, "public");
        run.addProperty("description", "My longest run this month.");
        run.addProperty("photoId", "runner-sunrise");
        addHistory(run, DEMO_ID, 3600, 0.2, 8, 0);

        JsonObject savings = addMetric("2005", ALICE_ID, "Savings goal", "percent", null, "private");
        savings.addProperty("description", "Share of the holiday fund saved so far.");
        savings.addProperty("photoId", "euros");
        addHistory(savings, ALICE_ID, 0.4, 0.1, 5, 2);
        JsonObject p = new JsonObject();
        p.addProperty("userId", DEMO_ID);
        p.addProperty("metricId", "2005");
        p.addProperty("readMetric", true);
        p.addProperty("updateValue", true);
        p.addProperty("editMetric", false);
        p.addProperty("editPermissions", false);
        perms.put("2005:" + DEMO_ID, p);

        JsonObject gold = addMetric(GOLD_ID, EDITORS_PICKS_ID, "Gold", "currency", null, "public");
        gold.addProperty("description", "Price of one troy ounce of gold.");
        gold.addProperty("currencySymbol", "$");
        gold.addProperty("precision", 2);
        gold.addProperty("photoId", "gold");
        addHistory(gold, EDITORS_PICKS_ID, 2030, 0.02, 30, 2);

        String[][] sensorMetrics = {
            {"2021", "Office temperature", "\u00b0F", "\u00b0F", "70"},
            {"2022", "Free meeting rooms", "rooms", "room", "3"},
            {"2023", "Visitors today", "visitors", "visitor", "12"},
        };
        for (String[] s : sensorMetrics) {
            JsonObject m = addMetric(s[0], SENSORS_ID, s[1], "number", null, "public");
            m.addProperty("units", s[2]);
            m.addProperty("unit", s[3]);
            m.addProperty("isOwnedByChannel", true);
            m.addProperty("channelId", CHANNEL_ID);
            m.addProperty("photoId", "tech-map");
            addHistory(m, SENSORS_ID, Double.parseDouble(s[4]), 0.1, 7, 0);
        }

        JsonObject apple = stockMetric("AAPL");
        JsonObject sanFrancisco = weatherMetric(Outside.PLACES[0], "imperial");

        // Editor's picks: what it follows, and pages of ids as categories.
        String[] picks = {"2002", GOLD_ID, str(apple, "id"), "2001", "2003", str(sanFrancisco, "id"), "2021"};
        for (String id : picks) {
            if (!subs.containsKey(EDITORS_PICKS_ID + ":" + id)) {
                subscribe(EDITORS_PICKS_ID, id, null);
            }
        }
        prefsFor(EDITORS_PICKS_ID).addProperty("sortOrder", "[[\"2002\",\"" + GOLD_ID + "\",\"" + str(apple, "id")
                + "\"],[\"2001\",\"2003\",\"" + str(sanFrancisco, "id") + "\",\"2021\"]]");

        // The demo user's dashboard.
        subscribe(DEMO_ID, "2001", null);
        subscribe(DEMO_ID, "2005", null);
        prefsFor(DEMO_ID).addProperty("sortOrder", "[[\"2004\",\"2001\",\"2005\"]]");
    }

    // ---------------------------------------------------------------- numbers fed from the tables

    /** The stock metric for a table symbol, made on first use; null if the symbol is unknown. */
    JsonObject stockMetric(String symbol) {
        String[] stock = Outside.STOCKS.get(symbol);
        if (stock == null) {
            return null;
        }
        for (JsonObject m : metrics.values()) {
            if (STOCKS_ID.equals(str(m, "ownerId")) && symbol.equals(str(m, "sourceKey"))) {
                return m;
            }
        }
        JsonObject m = addMetric(null, STOCKS_ID, symbol, "currency", null, "public");
        m.addProperty("description", stock[0]);
        m.addProperty("currencySymbol", "$");
        m.addProperty("precision", 2);
        m.addProperty("photoId", "stock-board");
        m.addProperty("sourceClass", "stock");
        m.addProperty("sourceKey", symbol);
        addHistory(m, STOCKS_ID, Double.parseDouble(stock[1]), 0.03, 30, 2);
        return m;
    }

    /** The temperature metric of a table place in Fahrenheit or Celsius, made on first use. */
    JsonObject weatherMetric(Outside.Place place, String system) {
        boolean metric = "metric".equals(system);
        String key = place.key + (metric ? ":c" : ":f");
        for (JsonObject m : metrics.values()) {
            if (WEATHER_ID.equals(str(m, "ownerId")) && key.equals(str(m, "sourceKey"))) {
                return m;
            }
        }
        JsonObject m = addMetric(null, WEATHER_ID, place.name, "number", null, "public");
        m.addProperty("description", "Current temperature in " + place.address);
        m.addProperty("units", metric ? "\u00b0C" : "\u00b0F");
        m.addProperty("unit", metric ? "\u00b0C" : "\u00b0F");
        m.addProperty("photoId", "weather");
        m.addProperty("sourceClass", "weather");
        m.addProperty("sourceKey", key);
        long now = System.currentTimeMillis();
        for (int h = 23; h >= 0; h--) {
            double f = place.tempF + 6 * Math.sin((24 - h) * Math.PI / 12);
            double v = metric ? (f - 32) * 5 / 9 : f;
            addEvent(m, WEATHER_ID, BigDecimal.valueOf(Math.round(v)), now - h * 3600 * 1000L);
        }
        return m;
    }
}
