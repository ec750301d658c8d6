/*
 * Part of the stand-in for the monitoring server used by runs and tests (see StandInServer).
 * The in-memory state (loaded from /standin/data.json) and one handler per API path.
 * Every call runs under this object's lock, so handlers read and change the state freely.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.POJONode;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static standin.Wire.*;

/**
 * Keeps all server data in one mutable Jackson tree read from a JSON resource on the class path.
 * The constructor then rewrites each stored task to the fixed task key set and registers one
 * handler lambda per path. `call` first serves the raw answers: the captcha and placeholder PNGs,
 * the banner config, and an HLS playlist for a tracker whose live stream was created. Otherwise it
 * looks up the handler and, unless the path is open, resolves the user from the request's hash in
 * the sessions map. It then wraps the returned node in a 200 answer. Handlers report errors by
 * throwing `Fail`, whose code becomes a JSON status body; any other runtime exception gives a 500
 * with code 6.
 */
final class Api {
    record Answer(int status, String contentType, byte[] body) {}

    /** User-gateway paths, also served at the server root. */
    static final Set<String> GATEWAY = Set.of("login_info", "get_demo_credentials");
    /** Paths served without a session hash. */
    private static final Set<String> OPEN = Set.of("user/auth", "user/auth/code/verify", "user/auth/code/resend",
            "user/password/restore", "user/register", "captcha/create", "dealer/get_ui_config",
            "login_info", "get_demo_credentials");
    private static final Pattern PLAYLIST = Pattern.compile("video/(\\d+)/playlist\\.m3u8");
    private static final Pattern ICON = Pattern.compile("icon/\\d+");
    private static final String[] TASK_KEYS = {"type", "id", "userId", "trackerId", "parentId", "order", "externalId",
            "label", "description", "location", "from", "to", "maxDelay", "arrivalDate", "minArrivalDuration",
            "minStayDuration", "stayDuration", "status", "statusChangeDate", "origin", "creationDate", "tags", "form",
            "formTemplateId", "syncDate"};
    private static final String[] FORM_KEYS = {"templateId", "taskId", "submitted", "id", "label", "description",
            "created", "submitInZone"};

    private final String apiUrl;
    private final ObjectNode db;
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Integer> pendingMfa = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Set<Integer> liveStreams = new HashSet<>();
    private final Map<String, Integer> issued = new HashMap<>();
    private final Map<String, Function<Req, JsonNode>> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Api(String apiUrl) {
        this.apiUrl = apiUrl;
        try (InputStream in = Api.class.getResourceAsStream("/standin/data.json")) {
            if (in == null) throw new IllegalStateException("resource /standin/data.json not on the class path");
            db = (ObjectNode) dated(MAPPER.readTree(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<ObjectNode> tasks = items(arr("tasks"));
        arr("tasks").removeAll();
        tasks.forEach(t -> arr("tasks").add(task(t, t.path("type").asText())));
        userRoutes();
        trackerRoutes();
        taskRoutes();
        otherRoutes();
    }

    synchronized Answer call(String path, Map<String, String> form) {
        try {
            if (path.equals("captcha/read")) return captchaImage(form.get("id"));
            // Pictures (no session): an avatar icon by id, and the dealer's logo.
            if (ICON.matcher(path).matches()) return png(placeholder(0x8E24AA));
            if (path.equals(db.path("paasSettings").path("appLogo").asText())) return png(placeholder(0x1E88E5));
            if (path.equals("mobile-migration/android_monitor.json")) { // the service banner's config (no session)
                ObjectNode banner = db.get("serviceBanner").deepCopy();
                return json(200, banner.put("url", apiUrl.substring(0, apiUrl.lastIndexOf('/')) + banner.path("url").asText()));
            }
            Matcher m = PLAYLIST.matcher(path);
            if (m.matches()) return playlist(Integer.parseInt(m.group(1)));
            Function<Req, JsonNode> route = routes.get(path);
            if (route == null) throw new Fail(3);
            Req r = new Req(form);
            if (!OPEN.contains(path)) {
                Integer userId = sessions.get(form.get("hash"));
                if (userId == null) throw new Fail(217);
                r.user = user(userId);
            }
            return json(200, route.apply(r));
        } catch (Fail f) {
            return json(f.httpStatus(), obj("status", obj("code", f.code)));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return json(500, obj("status", obj("code", 6)));
        }
    }

    private static Answer json(int status, JsonNode body) {
        try {
            return new Answer(status, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(body));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void on(String path, Function<Req, JsonNode> handler) { routes.put(path, handler); }

    // ---- user, session, gateway, dealer, captcha ----

    private void userRoutes() {
        on("user/auth", r -> {
            ObjectNode u = userByLogin(r.str("login"));
            if (u == null || !u.path("password").asText().equals(r.str("password"))) throw new Fail(102);
            int id = u.path("info").path("id").asInt();
            if (!u.hasNonNull("factor")) return obj("hash", newSession(id));
            String pending = newHash();
            pendingMfa.put(pending, id);
            return obj("hash", pending, "type", "SECOND_FACTOR_REQUIRED", "factor_type", u.get("factor"));
        });
        on("user/auth/code/verify", r -> {
            Integer id = pendingMfa.get(r.str("hash"));
            if (id == null) throw new Fail(217);
            if (!r.str("code").trim().equals(config("mfaCode"))) throw new Fail(102);
            pendingMfa.remove(r.str("hash"));
            return obj("hash", newSession(id));
        });
        on("user/auth/code/resend", r -> {
            if (!pendingMfa.containsKey(r.str("hash"))) throw new Fail(217);
            return obj();
        });
        on("user/logout", r -> { sessions.remove(r.str("hash")); return obj(); });
        on("user/session/renew", r -> obj());
        on("user/audit/checkin", r -> obj());
        on("user/settings/read", r -> obj("settings", db.get("settings")));
        on("user/get_info", r -> obj("userInfo", r.user.get("info"), "paasId", db.get("paasId"),
                "paasSettings", db.get("paasSettings"), "premiumGis", false, "master", null,
                "privileges", db.get("privileges"), "features", r.user.has("features") ? r.user.get("features") : db.get("features")));
        on("user/register", r -> {
            String email = r.str("email").trim();
            if (!email.contains("@") || r.str("password").isEmpty()) throw new Fail(7);
            if (userByLogin(email) != null) throw new Fail(206);
            int id = stream("users").mapToInt(u -> u.path("info").path("id").asInt()).max().orElse(0) + 1;
            String zone = r.has("timezone") ? r.str("timezone") : r.has("timeZone") ? r.str("timeZone") : "UTC";
            ObjectNode info = obj("id", id, "login", email, "title", r.has("name") ? r.str("name") : email,
                    "balance", 0.0, "bonus", 0.0, "locale", r.has("locale") ? r.str("locale") : "en_US", "demo", false,
                    "timeZone", zone, "measurementSystem", "metric", "defaultGeocoder", "osm");
            arr("users").add(obj("password", r.str("password"), "factor", null, "info", info));
            return obj("activated", false);
        });
        on("user/password/restore", r -> {
            String expected = captchas.remove(r.str("captchaId"));
            if (expected == null || !expected.equalsIgnoreCase(r.str("captchaText").trim())) throw new Fail(207);
            if (userByLogin(r.str("email")) == null) throw new Fail(201);
            return obj();
        });
        on("captcha/create", r -> {
            String id = newHash().substring(0, 16);
            captchas.put(id, config("captchaText"));
            return obj("id", id);
        });
        on("dealer/get_ui_config", r -> {
            if (!config("domain").equalsIgnoreCase(String.valueOf(r.opt("domain")).trim())) throw new Fail(12);
            return obj("dealer", db.get("dealer"), "settings", db.get("paasSettings"), "features", db.get("features"));
        });
        String root = apiUrl.substring(0, apiUrl.lastIndexOf('/'));
        on("login_info", r -> {
            if (userByLogin(r.str("login")) == null) throw new Fail(201);
            ObjectNode service = obj("id", "nvx", "apiUrl", apiUrl, "staticUrl", root + "/static");
            return obj("platforms", List.of(obj("name", config("platform"), "services", List.of(service))));
        });
        on("get_demo_credentials", r -> obj("api_url", apiUrl, "static", root + "/static", "demo",
                obj("username", db.path("paasSettings").get("demoLogin"), "password", db.path("paasSettings").get("demoPassword"))));
    }

    private String newHash() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private String newSession(int userId) {
        String hash = newHash();
        sessions.put(hash, userId);
        return hash;
    }

    private ObjectNode user(int id) { return first("users", u -> u.path("info").path("id").asInt() == id); }

    private ObjectNode userByLogin(String login) {
        return first("users", u -> u.path("info").path("login").asText().equalsIgnoreCase(login.trim()));
    }

    private Answer captchaImage(String id) {
        if (id == null || !captchas.containsKey(id)) throw new Fail(201);
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++)
            for (int y = 0; y < 40; y++) img.setRGB(x, y, (x / 8 + y / 8) % 2 == 0 ? 0xE0E0E0 : 0x607D8B);
        return png(img);
    }

    /** A plain picture: one solid disc of the colour on white. */
    private static BufferedImage placeholder(int rgb) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++) img.setRGB(x, y, (x - 32) * (x - 32) + (y - 32) * (y - 32) < 900 ? rgb : 0xFFFFFF);
        return img;
    }

    private static Answer png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Answer(200, "image/png", out.toByteArray());
    }

    // ---- trackers, sensors, controls, statuses, state, history, tracks ----

    private void trackerRoutes() {
        on("tracker/list", r -> list(arr("trackers")));
        on("tracker/group/list", r -> list(arr("groups")));
        on("tracker/list_models", r -> list(arr("models")));
        on("tracker/delete", r -> { removeTracker(anyTracker(r)); return obj(); });
        on("tracker/corrupt", r -> { removeTracker(anyTracker(r)); return obj(); });
        on("tracker/register_retry", r -> { anyTracker(r); return obj(); });
        on("tracker/settings/update", r -> {
            ObjectNode t = anyTracker(r);
            String label = r.str("label").trim();
            if (label.isEmpty()) throw new Fail(7);
            t.put("label", label);
            if (r.has("groupId")) t.put("groupId", group(r.integer("groupId")));
            return obj();
        });
        on("tracker/register", r -> {
            ObjectNode plugin = byId("plugins", r.integer("pluginId"));
            if (plugin == null || !plugin.path("type").asText().equals("tracker_register")) throw new Fail(201);
            String model = r.has("model") ? r.str("model") : arr("models").get(0).path("code").asText();
            if (model(model) == null) throw new Fail(201);
            String deviceId = r.has("deviceId") ? r.str("deviceId") : String.format("35%013d", random.nextLong(10_000_000_000_000L));
            ObjectNode t = addTracker(deviceId, model, r.str("label"), group(r.optInt("groupId")), r.opt("phone"));
            if (r.bool("createEmployee", false))
                arr("employees").add(obj("id", nextId("employees"), "trackerId", t.get("id"), "firstName", t.get("label"),
                        "middleName", "", "lastName", "", "iconId", null, "avatarFileName", null,
                        "email", r.opt("notificationEmail"), "phone", r.opt("notificationPhone")));
            return obj("value", t);
        });
        on("tracker/register_quick", r -> {
            String imei = r.str("imei").trim();
            if (!imei.matches("\\d{15}")) throw new Fail(201);
            return obj("value", addTracker(imei, arr("models").get(0).path("code").asText(), r.str("label"),
                    group(r.optInt("groupId")), null));
        });
        on("tracker/get_last_gps_point", r -> {
            ObjectNode t = tracker(r);
            JsonNode gps = state(t).get("gps"), loc = gps.get("location");
            return obj("value", point(loc.path("lat").asDouble(), loc.path("lng").asDouble(), null, gps.path("satellites").asInt(),
                    gps.get("updated"), device(t).path("counters").path("ODOMETER").asDouble(),
                    gps.path("heading").asInt(), gps.path("speed").asInt(), gps.get("gsmLbs")));
        });

        on("tracker/get_inputs", r -> {
            ObjectNode t = tracker(r), s = state(t);
            return obj("userTime", now(), "inputs", s.get("inputs"), "states", device(t).get("inputStates"), "updateTime", s.get("lastUpdate"));
        });
        on("tracker/get_readings", r -> readings(r, null, false));
        on("tracker/get_fuel", r -> readings(r, "fuel", false));
        on("tracker/get_diagnostics", r -> readings(r, null, true));
        on("tracker/counter/value/get", r -> obj("value", device(tracker(r)).path("counters").path(counterType(r)).asDouble()));
        on("tracker/counter/value/set", r -> {
            ObjectNode counters = (ObjectNode) device(tracker(r)).get("counters");
            String type = counterType(r);
            double value = r.dbl("value");
            if (value < 0) throw new Fail(7);
            counters.put(type, value);
            return obj();
        });
        on("tracker/output/set", r -> {
            ObjectNode t = tracker(r);
            ArrayNode outputs = outputs(t);
            int n = r.integer("output");
            if (n < 1 || n > outputs.size()) throw new Fail(7);
            outputs.set(n - 1, BooleanNode.valueOf(r.bool("enable")));
            state(t).set("outputsUpdate", date(now()));
            return obj();
        });
        on("tracker/output/set_all", r -> {
            ObjectNode t = tracker(r);
            ArrayNode outputs = outputs(t);
            JsonNode values = r.json("outputs");
            if (!values.isArray() || values.size() != outputs.size()) throw new Fail(7);
            for (int i = 0; i < values.size(); i++) outputs.set(i, BooleanNode.valueOf(values.get(i).asBoolean()));
            state(t).set("outputsUpdate", date(now()));
            return obj();
        });
        for (String[] flag : new String[][]{{"alarm_mode", "alarmMode"}, {"engine_immobilizer", "immobilizer"}}) {
            on("tracker/" + flag[0] + "/read", r -> obj("enabled", device(tracker(r)).path(flag[1]).asBoolean()));
            on("tracker/" + flag[0] + "/set", r -> { device(tracker(r)).put(flag[1], r.bool("enabled")); return obj(); });
        }

        on("status/listing/list", r -> list(stream("statusListings").map(l -> without(l, "statuses")).toList()));
        on("status/list", r -> {
            ObjectNode listing = byId("statusListings", r.integer("listingId"));
            if (listing == null) throw new Fail(201);
            return list(listing.get("statuses"));
        });
        on("status/tracker/read", r -> {
            ObjectNode t = tracker(r);
            JsonNode st = device(t).get("status");
            if (st == null || st.isNull()) return obj("currentStatus", null, "lastChange", null);
            return obj("currentStatus", status(listing(t), st.path("statusId").asInt()), "lastChange", pick(st, "origin", "changed"));
        });
        on("status/tracker/assign", r -> {
            ObjectNode t = tracker(r);
            int statusId = r.integer("newStatusId");
            if (status(listing(t), statusId) == null) throw new Fail(204);
            ObjectNode change = obj("statusId", statusId, "origin", "supervisor", "changed", now());
            device(t).set("status", change);
            return obj("lastChange", pick(change, "origin", "changed"));
        });

        on("tracker/get_states", r -> {
            List<Integer> ids = r.ints("trackers");
            ObjectNode states = obj();
            for (ObjectNode t : items(arr("trackers"))) {
                int id = t.path("id").asInt();
                ObjectNode s = first("states", x -> x.path("sourceId").asInt() == sourceId(t));
                if ((ids == null || ids.contains(id)) && s != null) states.set(String.valueOf(id), s);
            }
            return obj("userTime", now(), "states", states);
        });
        on("tracker/get_state", r -> obj("userTime", now(), "state", state(tracker(r))));

        on("history/tracker/list", r -> {
            List<Integer> trackers = r.ints("trackers");
            Long from = r.date("from"), to = r.date("to");
            boolean files = r.bool("add_tracker_files", true);
            Comparator<ObjectNode> byTime = Comparator.comparing(h -> millis(h.get("time")));
            return list(stream("history")
                    .filter(h -> trackers == null || trackers.contains(h.path("trackerId").asInt()))
                    .filter(h -> within(millis(h.get("time")), from, to))
                    .sorted(r.bool("ascending", true) ? byTime : byTime.reversed())
                    .limit(r.has("limit") ? r.integer("limit") : Long.MAX_VALUE)
                    .map(h -> files ? h : noFiles(h))
                    .toList());
        });
        on("history/unread/count", r -> obj("count", unread().count()));
        on("history/unread/list", r -> list(unread()
                .sorted(Comparator.comparing((ObjectNode h) -> millis(h.get("time"))).reversed())
                .limit(r.has("limit") ? r.integer("limit") : 100).toList()));

        on("track/list", r -> {
            ObjectNode t = tracker(r);
            Long from = r.date("from"), to = r.date("to");
            return obj("list", tracks(t).filter(k -> overlaps(k, from, to)).map(k -> {
                ObjectNode info = without(k, "trackerId", "path");
                info.put("points", k.get("path").size());
                return info;
            }).toList(), "limitExceeded", false);
        });
        on("track/read", r -> {
            ObjectNode t = tracker(r);
            Long from = r.date("from"), to = r.date("to");
            Integer trackId = r.optInt("trackId");
            List<ObjectNode> points;
            if (trackId != null) {
                ObjectNode k = tracks(t).filter(x -> x.path("id").asInt() == trackId).findFirst().orElseThrow(() -> new Fail(201));
                points = trackPoints(k);
            } else {
                points = tracks(t).flatMap(k -> trackPoints(k).stream())
                        .filter(p -> within(millis(p.get("getTime")), from, to)).toList();
            }
            int limit = r.has("pointLimit") && r.integer("pointLimit") > 0 ? r.integer("pointLimit") : Integer.MAX_VALUE;
            return obj("list", points.subList(0, Math.min(limit, points.size())), "limitExceeded", points.size() > limit);
        });
    }

    private ObjectNode trackerById(int id, boolean mustBeUnblocked) {
        ObjectNode t = byId("trackers", id);
        if (t == null) throw new Fail(201);
        if (mustBeUnblocked && t.path("source").path("blocked").asBoolean()) throw new Fail(208);
        return t;
    }

    /** The request's trackerId: 201 when unknown, 208 when blocked. */
    private ObjectNode tracker(Req r) { return trackerById(r.integer("trackerId"), true); }

    private ObjectNode anyTracker(Req r) { return trackerById(r.integer("trackerId"), false); }

    private static int sourceId(JsonNode t) { return t.path("source").path("id").asInt(); }

    private ObjectNode model(String code) { return first("models", m -> m.path("code").asText().equals(code)); }

    private ObjectNode model(JsonNode t) { return model(t.path("source").path("model").asText()); }

    private ObjectNode state(JsonNode t) {
        ObjectNode s = first("states", x -> x.path("sourceId").asInt() == sourceId(t));
        if (s == null) throw new Fail(201);
        return s;
    }

    /** Per-tracker device data (counters, flags, sensors, status), created on first use. */
    private ObjectNode device(JsonNode t) {
        int id = t.path("id").asInt();
        ObjectNode d = first("devices", x -> x.path("trackerId").asInt() == id);
        if (d == null) {
            d = obj("trackerId", id, "counters", obj("ODOMETER", 0.0, "ENGINE_HOURS", 0.0), "alarmMode", false,
                    "immobilizer", false, "status", null, "diagnostics", obj(), "inputStates", List.of(), "readings", List.of());
            arr("devices").add(d);
        }
        return d;
    }

    /** The state's outputs, padded to the model's digitalOutputs. */
    private ArrayNode outputs(JsonNode t) {
        ObjectNode s = state(t);
        ArrayNode outputs = s.withArray("outputs");
        int n = model(t) == null ? 0 : model(t).path("digitalOutputs").asInt();
        while (outputs.size() < n) outputs.add(false);
        return outputs;
    }

    private int group(Integer id) {
        if (id == null || id == 0) return 0;
        if (byId("groups", id) == null) throw new Fail(201);
        return id;
    }

    private ObjectNode addTracker(String deviceId, String model, String label, int groupId, String phone) {
        if (label.isBlank()) throw new Fail(7);
        if (first("trackers", t -> t.path("source").path("deviceId").asText().equals(deviceId)) != null) throw new Fail(247);
        int id = nextId("trackers");
        int source = stream("trackers").mapToInt(Api::sourceId).max().orElse(100) + 1;
        ObjectNode t = obj("id", id, "groupId", groupId, "label", label.trim(), "avatarFileName", null, "clone", false,
                "source", obj("id", source, "deviceId", deviceId, "model", model, "blocked", false,
                        "tariffId", arr("tariffs").get(0).get("id"), "tariffEndDate", new POJONode(now().plusDays(30).toLocalDate()),
                        "phone", phone, "statusListingId", null));
        arr("trackers").add(t);
        JsonNode home = db.path("paasSettings").path("defaultMap").path("location");
        arr("states").add(obj("sourceId", source,
                "gps", obj("updated", now(), "signalLevel", null, "location", obj("lat", home.path("lat").asDouble(),
                        "lng", home.path("lng").asDouble(), "precision", 0), "heading", 0, "speed", 0, "satellites", 0,
                        "precision", null, "gsmLbs", false),
                "connectionStatus", "just_registered", "movementStatus", "parked",
                "gsm", obj("updated", now(), "signalLevel", null, "roaming", null, "networkName", ""),
                "lastUpdate", now(), "batteryUpdate", now(), "batteryLevel", null, "inputs", List.of(), "outputs", List.of(),
                "outputsUpdate", now(), "actualTrackUpdate", now(), "additional", obj()));
        return t;
    }

    private void removeTracker(ObjectNode t) {
        int id = t.path("id").asInt();
        removeIf("trackers", x -> x == t);
        removeIf("states", s -> s.path("sourceId").asInt() == sourceId(t));
        removeIf("devices", d -> d.path("trackerId").asInt() == id);
        liveStreams.remove(id);
        stream("tasks").filter(x -> x.path("trackerId").asInt(-1) == id).forEach(x -> {
            x.putNull("trackerId");
            fixStatus(x);
        });
        stream("employees").filter(e -> e.path("trackerId").asInt(-1) == id).forEach(e -> e.putNull("trackerId"));
    }

    private ObjectNode readings(Req r, String type, boolean diagnostics) {
        ObjectNode t = tracker(r);
        List<ObjectNode> values = items(device(t).get("readings")).stream()
                .filter(v -> type == null || type.equals(v.path("type").asText())).toList();
        ObjectNode out = obj("userTime", now(), "inputs", values, "updateTime", state(t).get("lastUpdate"));
        if (diagnostics) out.set("states", device(t).get("diagnostics"));
        return out;
    }

    private static String counterType(Req r) {
        String type = r.str("type").trim().toUpperCase(Locale.ROOT);
        if (!type.equals("ODOMETER") && !type.equals("ENGINE_HOURS")) throw new Fail(7);
        return type;
    }

    private ObjectNode listing(JsonNode t) {
        JsonNode id = t.path("source").get("statusListingId");
        ObjectNode listing = id == null || id.isNull() ? null : byId("statusListings", id.asInt());
        if (listing == null) throw new Fail(201);
        return listing;
    }

    private static JsonNode status(JsonNode listing, int id) {
        for (JsonNode s : listing.get("statuses")) if (s.path("id").asInt() == id) return s;
        return null;
    }

    private static ObjectNode noFiles(ObjectNode entry) {
        ObjectNode copy = entry.deepCopy();
        copy.putArray("files");
        return copy;
    }

    private Stream<ObjectNode> unread() {
        return stream("history").filter(h -> !h.path("is_read").asBoolean() && byId("trackers", h.path("trackerId").asInt()) != null);
    }

    private Stream<ObjectNode> tracks(JsonNode t) {
        return stream("tracks").filter(k -> k.path("trackerId").asInt() == t.path("id").asInt());
    }

    /** A track's points: the stored [lat, lng, speed] path with times spread from startDate to endDate. */
    private List<ObjectNode> trackPoints(JsonNode track) {
        JsonNode path = track.get("path");
        long start = millis(track.get("startDate")), end = millis(track.get("endDate"));
        List<ObjectNode> points = new ArrayList<>();
        double km = 0;
        int heading = 0;
        for (int i = 0; i < path.size(); i++) {
            JsonNode p = path.get(i);
            double lat = p.get(0).asDouble(), lng = p.get(1).asDouble();
            if (i > 0) km += meters(path.get(i - 1).get(0).asDouble(), path.get(i - 1).get(1).asDouble(), lat, lng) / 1000;
            if (i + 1 < path.size()) heading = bearing(lat, lng, path.get(i + 1).get(0).asDouble(), path.get(i + 1).get(1).asDouble());
            String address = i == 0 ? track.path("startAddress").asText() : i == path.size() - 1 ? track.path("endAddress").asText() : "";
            long time = path.size() == 1 ? start : start + (end - start) * i / (path.size() - 1);
            points.add(point(lat, lng, address, 10, date(new DateTime(time, DateTimeZone.UTC)),
                    Math.round(km * 1000) / 1000.0, heading, p.get(2).asInt(), BooleanNode.FALSE));
        }
        return points;
    }

    /** A TrackPoint; a null address is looked up among the known places. */
    private ObjectNode point(double lat, double lng, String address, int satellites, JsonNode time, double mileage,
                             int heading, int speed, JsonNode gsmLbs) {
        return obj("lat", lat, "lng", lng, "precision", 0, "address", address == null ? addressAt(lat, lng) : address,
                "satellites", satellites, "getTime", time, "mileage", mileage, "heading", heading, "speed", speed, "gsmLbs", gsmLbs);
    }

    // ---- tasks, routes, checkpoints, forms, route building ----

    private void taskRoutes() {
        on("task/list", r -> list(taskQuery(r, "task").toList()));
        on("task/route/list", r -> list(taskQuery(r, "route").map(this::routeOut).toList()));
        on("task/read", r -> obj("value", entry("task", r.integer("taskId"))));
        on("task/route/read", r -> obj("value", routeOut(entry("route", r.integer("routeId")))));
        on("task/checkpoint/list", r -> {
            List<Integer> ids = r.ints("checkpointIds");
            if (ids == null) throw new Fail(7);
            return list(stream("tasks").filter(c -> c.path("type").asText().equals("checkpoint") && ids.contains(c.path("id").asInt()))
                    .sorted(Comparator.comparing((ObjectNode c) -> ids.indexOf(c.path("id").asInt()))).toList());
        });
        on("task/create", r -> obj("id", createTask(r, r.json("task"), "task").get("id")));
        on("task/update", r -> {
            JsonNode in = r.json("task");
            updateTask(r, entry("task", in.path("id").asInt()), in);
            return obj();
        });
        on("task/delete", r -> {
            ObjectNode t = entry("task", r.integer("taskId"));
            removeIf("tasks", x -> x == t);
            return obj();
        });
        on("task/assign", r -> { assign(entry("task", r.integer("taskId")), r.optInt("trackerId")); return obj(); });
        on("task/route/create", r -> {
            ObjectNode route = createTask(r, r.json("route"), "route");
            saveCheckpoints(r, route);
            return obj("result", routeOut(route));
        });
        on("task/route/update", r -> {
            JsonNode in = r.json("route");
            ObjectNode route = entry("route", in.path("id").asInt());
            updateTask(r, route, in);
            saveCheckpoints(r, route);
            return obj("result", routeOut(route));
        });
        on("task/route/delete", r -> {
            ObjectNode route = entry("route", r.integer("routeId"));
            int id = route.path("id").asInt();
            removeIf("tasks", x -> x == route || x.path("parentId").asInt(-1) == id);
            return obj();
        });
        on("task/route/assign", r -> {
            ObjectNode route = entry("route", r.integer("routeId"));
            Integer trackerId = r.optInt("trackerId");
            assign(route, trackerId);
            checkpoints(route).forEach(c -> {
                c.set("trackerId", trackerId == null ? NullNode.instance : IntNode.valueOf(trackerId));
                fixStatus(c);
            });
            return obj();
        });
        on("form/template/list", r -> list(arr("formTemplates")));
        on("route/get", r -> {
            List<JsonNode> keys = new ArrayList<>();
            keys.add(r.json("start"));
            if (r.has("waypoints")) r.json("waypoints").forEach(keys::add);
            keys.add(r.json("end"));
            int limit = r.has("pointLimit") ? r.integer("pointLimit") : 512;
            List<ObjectNode> line = new ArrayList<>();
            double meters = 0;
            for (int i = 0; i < keys.size(); i++) {
                double lat = keys.get(i).path("lat").asDouble(), lng = keys.get(i).path("lng").asDouble();
                if (i == 0) { line.add(obj("lat", lat, "lng", lng)); continue; }
                double lat0 = keys.get(i - 1).path("lat").asDouble(), lng0 = keys.get(i - 1).path("lng").asDouble();
                meters += meters(lat0, lng0, lat, lng);
                for (int s = 1; s <= 10; s++) line.add(obj("lat", lat0 + (lat - lat0) * s / 10, "lng", lng0 + (lng - lng0) * s / 10));
            }
            if (limit > 1 && line.size() > limit) { // evenly spaced sample, ends kept
                List<ObjectNode> all = line;
                line = new ArrayList<>();
                for (int i = 0; i < limit; i++) line.add(all.get((int) ((long) i * (all.size() - 1) / (limit - 1))));
            }
            return obj("distance", (int) meters, "time", (int) (meters / (40 / 3.6)),
                    "keyPoints", keys.stream().map(k -> pick(k, "lat", "lng")).toList(), "list", line);
        });
    }

    /** A TaskEntry with exactly the declared keys (missing ones null, primitive ones 0, tags []). */
    private static ObjectNode task(JsonNode in, String type) {
        ObjectNode t = pick(in, TASK_KEYS);
        t.put("type", type);
        for (String k : new String[]{"maxDelay", "minArrivalDuration", "minStayDuration"}) if (t.get(k).isNull()) t.put(k, 0);
        if (t.get("tags").isNull()) t.set("tags", MAPPER.createArrayNode());
        if (t.get("location").isObject()) t.set("location", pick(t.get("location"), "radius", "address", "lat", "lng"));
        if (t.get("form").isObject()) t.set("form", pick(t.get("form"), FORM_KEYS));
        return t;
    }

    private Stream<ObjectNode> taskQuery(Req r, String type) {
        List<Integer> trackers = r.ints("trackers");
        Set<String> statuses = new HashSet<>();
        if (r.has("statuses")) r.json("statuses").forEach(s -> statuses.add(s.asText()));
        Long from = r.date("from"), to = r.date("to");
        return stream("tasks").filter(t -> t.path("type").asText().equals(type))
                .filter(t -> trackers == null || t.get("trackerId").isNull() || trackers.contains(t.get("trackerId").asInt()))
                .filter(t -> statuses.isEmpty() || statuses.contains(t.path("status").asText()))
                .filter(t -> overlaps(t, from, to));
    }

    private ObjectNode entry(String type, int id) {
        ObjectNode t = byId("tasks", id);
        if (t == null || !t.path("type").asText().equals(type)) throw new Fail(201);
        return t;
    }

    private Stream<ObjectNode> checkpoints(JsonNode route) {
        int id = route.path("id").asInt();
        return stream("tasks").filter(c -> c.path("type").asText().equals("checkpoint") && c.path("parentId").asInt(-1) == id)
                .sorted(Comparator.comparing((ObjectNode c) -> c.path("order").asInt()));
    }

    /** RouteStartEndTaskEntry: the route plus its checkpoint ids in order. */
    private ObjectNode routeOut(ObjectNode route) {
        ObjectNode out = route.deepCopy();
        out.set("checkpoint_ids", node(checkpoints(route).map(c -> c.get("id")).toList()));
        return out;
    }

    private ObjectNode validTask(JsonNode in, String type) {
        if (!in.isObject()) throw new Fail(7);
        ObjectNode t = task(dated(in.deepCopy()), type);
        Long from = millis(t.get("from")), to = millis(t.get("to"));
        if (t.path("label").asText("").isBlank() || from == null || to == null || to < from) throw new Fail(7);
        if (!t.get("trackerId").isNull()) trackerById(t.get("trackerId").asInt(), true);
        return t;
    }

    private ObjectNode createTask(Req r, JsonNode in, String type) {
        ObjectNode t = validTask(in, type);
        t.put("id", nextId("tasks"));
        t.set("userId", r.user.path("info").get("id"));
        t.put("status", t.get("trackerId").isNull() ? "unassigned" : "assigned");
        t.set("statusChangeDate", date(now()));
        t.set("creationDate", date(now()));
        if (t.get("origin").isNull()) t.put("origin", "manual");
        if (r.bool("createForm", false)) attachForm(t, null);
        arr("tasks").add(t);
        return t;
    }

    private void updateTask(Req r, ObjectNode old, JsonNode in) {
        ObjectNode t = validTask(in, old.path("type").asText());
        for (String k : new String[]{"id", "userId", "parentId", "order", "creationDate", "origin"}) t.set(k, old.get(k));
        if (t.get("status").isNull()) t.set("status", old.get("status"));
        fixStatus(t);
        t.set("statusChangeDate", t.get("status").equals(old.get("status")) ? old.get("statusChangeDate") : date(now()));
        if (r.bool("createForm", false)) attachForm(t, old.get("form"));
        old.setAll(t);
    }

    /** Saves the request's checkpoints as the route's, in the order sent; old ones not sent are deleted. */
    private void saveCheckpoints(Req r, ObjectNode route) {
        JsonNode sent = r.has("checkpoints") ? r.json("checkpoints") : MAPPER.createArrayNode();
        if (!sent.isArray()) throw new Fail(7);
        List<ObjectNode> old = checkpoints(route).toList();
        Set<ObjectNode> kept = Collections.newSetFromMap(new IdentityHashMap<>());
        int order = 0;
        for (JsonNode in : sent) {
            ObjectNode c = old.stream().filter(x -> x.path("id").asInt() == in.path("id").asInt()).findFirst().orElse(null);
            if (c == null) c = createTask(r, in, "checkpoint");
            else updateTask(r, c, in);
            c.set("parentId", route.get("id"));
            c.put("order", order++);
            c.set("trackerId", route.get("trackerId"));
            fixStatus(c);
            kept.add(c);
        }
        removeIf("tasks", x -> old.stream().anyMatch(o -> o == x) && !kept.contains(x));
    }

    /** Gives the task a form from its template (keeping the old form of the same template). */
    private void attachForm(ObjectNode t, JsonNode oldForm) {
        JsonNode tplId = t.get("formTemplateId").isNull() ? t.path("form").path("templateId") : t.get("formTemplateId");
        if (tplId.isMissingNode() || tplId.isNull()) { t.putNull("form"); return; }
        ObjectNode tpl = byId("formTemplates", tplId.asInt());
        if (tpl == null) throw new Fail(201);
        t.put("formTemplateId", tplId.asInt());
        if (oldForm != null && oldForm.isObject() && oldForm.path("templateId").asInt() == tplId.asInt()) {
            t.set("form", oldForm);
            return;
        }
        int formId = fresh("forms", stream("tasks").mapToInt(x -> x.path("form").path("id").asInt()).max().orElse(0));
        t.set("form", obj("templateId", tplId.asInt(), "taskId", t.get("id"), "submitted", null, "id", formId,
                "label", tpl.get("label"), "description", tpl.get("description"), "created", now(), "submitInZone", tpl.get("submitInZone")));
    }

    private void assign(ObjectNode t, Integer trackerId) {
        String status = t.path("status").asText();
        if (status.equals("done") || status.equals("failed")) throw new Fail(255);
        if (trackerId != null) trackerById(trackerId, true);
        t.set("trackerId", trackerId == null ? NullNode.instance : IntNode.valueOf(trackerId));
        t.put("status", trackerId == null ? "unassigned" : "assigned");
        t.set("statusChangeDate", date(now()));
    }

    /** Keeps assigned/unassigned in step with trackerId. */
    private static void fixStatus(ObjectNode t) {
        String status = t.path("status").asText();
        boolean assigned = !t.path("trackerId").isNull() && !t.path("trackerId").isMissingNode();
        if (assigned && status.equals("unassigned")) t.put("status", "assigned");
        if (!assigned && status.equals("assigned")) t.put("status", "unassigned");
    }

    // ---- employees, tags, billing, plugins, geocoder, video, chat ----

    private void otherRoutes() {
        on("employee/list", r -> list(arr("employees")));
        on("tag/list", r -> list(arr("tags")));
        // A user entry may name its own plugins (ids); without that key a user has them all.
        on("plugin/list", r -> list(stream("plugins").filter(p -> !r.user.has("plugins")
                || contains(r.user.get("plugins"), p.path("id").asText())).toList()));
        on("tariff/list", r -> list(arr("tariffs")));
        on("tariff/tracker/list", r -> {
            ObjectNode current = byId("tariffs", anyTracker(r).path("source").path("tariffId").asInt());
            JsonNode group = current == null ? NullNode.instance : current.get("groupId");
            return obj("list", stream("tariffs").filter(x -> x.get("groupId").equals(group) && x.path("active").asBoolean(true)).toList(),
                    "daysToNextChange", 0);
        });
        on("tariff/tracker/change", r -> {
            ObjectNode source = (ObjectNode) anyTracker(r).get("source");
            int tariffId = r.integer("tariffId");
            if (byId("tariffs", tariffId) == null) throw new Fail(201);
            if (source.path("tariffId").asInt() == tariffId) throw new Fail(263);
            source.put("tariffId", tariffId);
            return obj();
        });
        on("transaction/list", r -> {
            Long from = r.date("from"), to = r.date("to");
            JsonNode userId = r.user.path("info").get("id");
            return list(stream("transactions").filter(x -> x.get("userId").equals(userId) && within(millis(x.get("timestamp")), from, to))
                    .sorted(Comparator.comparing((ObjectNode x) -> millis(x.get("timestamp"))).reversed()).toList());
        });
        on("geocoder/search_address", r -> {
            String q = r.str("q").trim().toLowerCase(Locale.ROOT);
            return obj("locations", stream("places").filter(p -> !q.isEmpty() && p.path("address").asText().toLowerCase(Locale.ROOT).contains(q))
                    .map(p -> obj("lat", p.get("lat"), "lng", p.get("lng"), "precision", 0, "address", p.get("address"))).toList());
        });
        on("geocoder/search_location", r -> {
            JsonNode loc = r.json("location");
            if (!loc.has("lat") || !loc.has("lng")) throw new Fail(7);
            return obj("value", addressAt(loc.get("lat").asDouble(), loc.get("lng").asDouble()));
        });
        on("tracker/multimedia/video/live_stream/create", r -> {
            ObjectNode t = tracker(r);
            JsonNode media = model(t) == null ? NullNode.instance : model(t).path("multimedia");
            if (!contains(media.path("features"), "video_live_stream")) throw new Fail(236);
            JsonNode cameras = r.str("cameras").trim().startsWith("[") ? r.json("cameras") : node(List.of(r.str("cameras")));
            if (cameras.isEmpty()) throw new Fail(7);
            List<ObjectNode> streams = new ArrayList<>();
            for (JsonNode camera : cameras) {
                if (!contains(media.path("cameras"), camera.asText())) throw new Fail(7);
                streams.add(obj("camera", camera.asText(), "link", apiUrl + "/video/" + t.path("id").asInt() + "/playlist.m3u8"));
            }
            liveStreams.add(t.path("id").asInt());
            return obj("videoStreams", streams);
        });
        on("tracker/multimedia/video/live_stream/delete", r -> { liveStreams.remove(tracker(r).path("id").asInt()); return obj(); });
        on("tracker/chat/list", r -> {
            int source = sourceId(chatTracker(r));
            Long to = r.date("to");
            return list(stream("chat").filter(m -> m.path("source_id").asInt() == source && (to == null || millis(m.get("submit_time")) < to))
                    .sorted(Comparator.comparing((ObjectNode m) -> millis(m.get("submit_time"))).thenComparing(m -> m.path("id").asInt()).reversed())
                    .limit(r.has("limit") ? r.integer("limit") : 20).toList());
        });
        on("tracker/chat/send", r -> {
            int source = sourceId(chatTracker(r));
            String text = r.str("message");
            if (text.isBlank()) throw new Fail(7);
            int id = nextId("chat");
            arr("chat").add(obj("id", id, "type", "OUTGOING", "submit_time", now(), "text", text, "source_id", source));
            return obj("id", id);
        });
    }

    private ObjectNode chatTracker(Req r) {
        ObjectNode t = tracker(r);
        if (model(t) == null || !model(t).path("hasChat").asBoolean()) throw new Fail(236);
        return t;
    }

    private Answer playlist(int trackerId) {
        if (!liveStreams.contains(trackerId)) throw new Fail(201);
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < 3; i++) m3u8.append("#EXTINF:4.000,\nsegment").append(i).append(".ts\n");
        return new Answer(200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The nearest known place within 1 km, else the coordinates as text. */
    private String addressAt(double lat, double lng) {
        return stream("places").filter(p -> meters(lat, lng, p.path("lat").asDouble(), p.path("lng").asDouble()) < 1000)
                .min(Comparator.comparing(p -> meters(lat, lng, p.path("lat").asDouble(), p.path("lng").asDouble())))
                .map(p -> p.path("address").asText())
                .orElse(String.format(Locale.ROOT, "%.5f, %.5f", lat, lng));
    }

    // ---- small helpers over the state ----

    private ArrayNode arr(String name) { return db.withArray(name); }

    private Stream<ObjectNode> stream(String name) { return items(arr(name)).stream(); }

    private ObjectNode first(String name, Predicate<ObjectNode> p) { return stream(name).filter(p).findFirst().orElse(null); }

    private ObjectNode byId(String name, int id) { return first(name, x -> x.path("id").asInt() == id); }

    /** A new id above every id the collection holds or ever handed out, so deleted ids are not reused. */
    private int nextId(String name) { return fresh(name, stream(name).mapToInt(x -> x.path("id").asInt()).max().orElse(0)); }

    private int fresh(String key, int maxHeld) {
        int id = Math.max(maxHeld, issued.getOrDefault(key, 0)) + 1;
        issued.put(key, id);
        return id;
    }

    private void removeIf(String name, Predicate<ObjectNode> p) {
        List<ObjectNode> keep = stream(name).filter(p.negate()).toList();
        arr(name).removeAll().addAll(keep);
    }

    private String config(String key) { return db.path("config").path(key).asText(); }

    private static boolean contains(JsonNode array, String value) {
        for (JsonNode v : array) if (v.asText().equals(value)) return true;
        return false;
    }

    private static boolean within(Long t, Long from, Long to) {
        return t != null && (from == null || t >= from) && (to == null || t <= to);
    }

    /** Whether an entry's [from|startDate, to|endDate] overlaps the asked period. */
    private static boolean overlaps(JsonNode x, Long from, Long to) {
        Long start = millis(x.has("startDate") ? x.get("startDate") : x.get("from"));
        Long end = millis(x.has("endDate") ? x.get("endDate") : x.get("to"));
        return (from == null || end == null || end >= from) && (to == null || start == null || start <= to);
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(a));
    }

    private static int bearing(double lat1, double lng1, double lat2, double lng2) {
        double y = Math.sin(Math.toRadians(lng2 - lng1)) * Math.cos(Math.toRadians(lat2));
        double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lng2 - lng1));
        return (int) Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
}
