// Stand-in for the game's server: answers the client's routes on 127.0.0.1 from a JSON data file and keeps the changes.
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.function.Function;

public class GameServer {
    private static final String[] PANEL_KEYS = {"resources", "age", "age_point", "protection_mode", "protection_mode_text_head",
            "protection_mode_text_desc", "building_processes", "giftRemainingTime", "giftHour", "notask", "tutorial", "api_last_action",
            "firstShow", "animDisplay", "colonization", "new_age_available", "alliance_id"};
    private final HttpServer server;
    private final JsonObject data;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();

    private static class Req {
        String method, world, token, cookie;
        String[] seg;
        Map<String, String> p = new LinkedHashMap<>();
        JsonObject w, u;
        int code = 200;

        String arg(int i) {
            return seg.length > i ? seg[i] : null;
        }
    }

    private GameServer(String dataFile, int port) throws IOException {
        data = JsonParser.parseString(Files.readString(Path.of(dataFile == null ? "stubs/server/world.json" : dataFile))).getAsJsonObject();
        if (!data.has("sessions")) data.add("sessions", o());
        addRoutes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static GameServer start(String dataFile) {
        try {
            return new GameServer(dataFile, 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/{world}";
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public JsonObject data() {
        return data;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new GameServer(args.length > 1 ? args[1] : null, Integer.parseInt(args[0])).baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath().substring(1), first = path.split("/", 2)[0];
        parse(ex.getRequestURI().getRawQuery(), q.p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q.p);
        if (first.contains(".")) {
            q.world = dec(path.substring(0, first.indexOf('.') + 1));
            path = path.substring(first.indexOf('.') + 1);
        }
        q.seg = path.split("/");
        for (int i = 0; i < q.seg.length; i++) q.seg[i] = dec(q.seg[i]);
        String c = ex.getRequestHeaders().getFirst("Cookie");
        if (c != null) for (String kv : c.split(";\\s*")) if (kv.startsWith("wksession=")) q.token = kv.substring(10);
        StringBuilder log = new StringBuilder(q.method + " " + (q.world == null ? "" : q.world) + String.join("/", q.seg));
        q.p.forEach((k, v) -> log.append(log.indexOf("?") < 0 ? "?" : "&").append(k).append('=').append(v));
        requests.add(log.toString());
        JsonObject r;
        synchronized (data) {
            try {
                r = route(q);
            } catch (RuntimeException e) {
                q.code = 500;
                r = fail(q, "error: " + e);
            }
        }
        byte[] out = r.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (q.cookie != null) ex.getResponseHeaders().add("Set-Cookie", "wksession=" + q.cookie + "; Path=/" + (q.cookie.isEmpty() ? "; Max-Age=0" : ""));
        ex.sendResponseHeaders(q.code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static void parse(String s, Map<String, String> p) {
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private JsonObject route(Req q) {
        String key = q.seg[0] + "/" + q.arg(1);
        Function<Req, JsonObject> h = routes.get(key);
        if (q.world == null ? !key.equals("home/get_active_servers") : key.startsWith("home/")) h = null;
        if (q.world != null && (q.w = obj(obj(data, "worlds"), q.world)) == null) h = null;
        if (h == null) {
            q.code = 404;
            return fail(q, "unknown route");
        }
        if (q.world != null && !key.startsWith("android/")) {
            JsonObject s = obj(obj(data, "sessions"), q.token);
            if (s == null || !q.world.equals(str(s, "world")) || (q.u = obj(players(q.w), str(s, "user"))) == null)
                return put(fail(q, "session expired"), "user_status", "session_expired");
        }
        return h.apply(q);
    }

    private void addRoutes() {
        routes.put("home/get_active_servers", this::home);
        routes.put("android/android_connect", this::connect);
        routes.put("android/android_reg_info", this::register);
        routes.put("panel/index", this::panel);
        routes.put("payment/googleplay_payment.php", this::payment);
        routes.put("login/logout", q -> {
            obj(data, "sessions").remove(q.token);
            q.cookie = "";
            JsonObject r = ok(q);
            r.add("logged_user_id", com.google.gson.JsonNull.INSTANCE);
            return r;
        });
        routes.put("profile/settings", q -> put(ok(q), "canChangeUsername", num(q.u, "canChangeUsername"), "canTransferDiamonds",
                arr(q.u, "old_worlds").size() > 0 ? 1 : 0, "newFeedback", num(q.u, "newFeedback"), "world", str(server(q.world), "name")));
        routes.put("profile/change_username", q -> {
            String name = q.p.getOrDefault("username", "").trim();
            if (num(q.u, "canChangeUsername") != 1) return fail(q, "You can change your name only once");
            if (name.isEmpty() || byName(q.w, name) != null) return fail(q, "This name cannot be taken");
            put(q.u, "username", name, "canChangeUsername", 0);
            return ok(q);
        });
        routes.put("profile/change_language", q -> {
            if (q.p.getOrDefault("language", "").isEmpty()) return fail(q, "No language given");
            put(q.u, "lang", q.p.get("language"));
            return ok(q);
        });
        routes.put("map/view", this::mapView);
        routes.put("map/cities", this::mapCities);
        routes.put("map/search", q -> {
            String name = q.p.getOrDefault("name", "").trim();
            JsonObject u = byName(q.w, name), pl = u == null ? null : place(q.w, str(u, "base"));
            for (JsonObject e : objs(arr(q.w, "places"))) if (pl == null && name.equalsIgnoreCase(str(e, "name"))) pl = e;
            return pl == null ? fail(q, "No kingdom named " + name) : put(ok(q), "x", str(pl, "x"), "y", str(pl, "y"));
        });
        routes.put("place/transfer_units", this::transfer);
        routes.put("processes/index", q -> {
            JsonObject pr = obj(q.u, "processes");
            JsonArray units = new JsonArray(), mil = new JsonArray();
            for (Map.Entry<String, JsonElement> e : obj(q.u, "building_processes").entrySet()) {
                JsonObject b = e.getValue().getAsJsonObject();
                if (!"1".equals(str(b, "isUpgrade"))) units.add(o("type", str(b, "type"), "building", e.getKey(),
                        "count", num(b, "remainingTime") / Math.max(1, num(b, "unitTime")) + 1, "time_left", num(b, "remainingTime")));
            }
            for (JsonObject e : objs(arr(pr, "military_mobilizations"))) mil.add(copy(o(), e, "id", "info"));
            return put(ok(q), "ongoing_units", units, "trade_mobilizations", arr(pr, "trade_mobilizations"), "military_mobilizations", mil);
        });
        routes.put("mobilizing/view_mobilizing", q -> {
            JsonObject m = mobilization(q);
            if (m == null) return fail(q, "No such mobilization");
            int n = 0;
            for (JsonObject e : objs(arr(m, "units"))) n += num(e, "total");
            return put(copy(ok(q), m, "id", "info", "army", "transfer", "units"), "unit_count", "" + n);
        });
        routes.put("mobilizing/cancel_mobilization", q -> {
            JsonObject m = mobilization(q), info = obj(m, "info");
            if (m == null || num(info, "type_foreign") == 1) return fail(q, "This army is not yours");
            if ("return".equals(str(obj(m, "transfer"), "purpose"))) return fail(q, "This army is already returning");
            put(obj(m, "transfer"), "purpose", "return");
            put(info, "time_left", num(info, "total_time") - num(info, "time_left"));
            put(obj(m, "army"), "subinfo", "Returning home");
            return ok(q);
        });
        routes.put("alliance/view_all_invitations", q -> {
            JsonObject a = alliance(q.w, q.arg(2));
            JsonArray list = new JsonArray();
            boolean member = a != null && q.arg(2).equals(str(q.u, "alliance_id"));
            for (JsonObject i : objs(arr(q.w, "invitations"))) {
                if (member && q.arg(2).equals(str(i, "alliance_id"))) list.add(put(i.deepCopy(), "name", name(q.w, str(i, "user_id"))));
            }
            return put(member ? ok(q) : fail(q, "You are not a member of this alliance"), "invitations", list,
                    "is_authorized", member && str(q.u, "id").equals(str(a, "leader_id")) ? "1" : "0");
        });
        routes.put("alliance/cancel_invitation", q -> {
            JsonObject i = find(arr(q.w, "invitations"), "id", q.arg(2));
            if (i == null || !str(q.u, "id").equals(str(alliance(q.w, str(i, "alliance_id")), "leader_id")))
                return fail(q, "You cannot cancel this invitation");
            arr(q.w, "invitations").remove(i);
            return ok(q);
        });
        routes.put("alliance/evaluate_invitation", q -> {
            JsonObject i = find(arr(q.w, "invitations"), "id", q.arg(2));
            if (i == null || !str(q.u, "id").equals(str(i, "user_id"))) return fail(q, "No such invitation");
            arr(q.w, "invitations").remove(i);
            if ("1".equals(q.arg(3))) put(q.u, "alliance_id", str(i, "alliance_id"));
            return put(ok(q), "alliance_id", q.u.get("alliance_id"));
        });
        routes.put("forum/index", q -> {
            JsonObject a = alliance(q.w, q.arg(2));
            if (a == null) return fail(q, "No such alliance");
            boolean member = q.arg(2).equals(str(q.u, "alliance_id"));
            JsonArray titles = new JsonArray(), users = new JsonArray();
            int unread = 0;
            for (JsonObject e : objs(member ? arr(a, "forum_titles") : null)) {
                JsonObject t = put(e.deepCopy(), "alliance_id", q.arg(2));
                unread += num(t, "unread");
                titles.add(t);
                users.add(o("id", str(t, "user_id"), "username", name(q.w, str(t, "user_id"))));
            }
            return put(ok(q), "forum_titles", titles, "title_usernames", users, "unread_count", unread, "authorized", member, "name", str(a, "name"));
        });
        routes.put("embassy/news", q -> {
            JsonArray acts = new JsonArray(), fol = new JsonArray();
            for (JsonElement f : arr(q.u, "followings")) {
                fol.add(o("user_id", f.getAsString(), "username", name(q.w, f.getAsString())));
                acts.addAll(actions(q.w, f.getAsString()));
            }
            return put(ok(q), "actions", acts, "followings", fol, "page", "1", "page_size", "" + acts.size());
        });
        routes.put("action/view_user_actions", q -> put(ok(q), "actions", actions(q.w, q.arg(2))));
        routes.put("follow/remove_from_follow", q -> arr(q.u, "followings").remove(new JsonPrimitive(q.arg(2))) ? ok(q)
                : fail(q, "You do not follow this kingdom"));
        routes.put("shop/perform", q -> {
            JsonObject b = find(arr(data, "production_bonuses"), "slug", q.arg(3)), res = obj(q.u, "resources"), act = obj(q.u, "active_bonuses");
            if (b == null || !"productionbonus".equals(q.arg(2))) return fail(q, "No such bonus");
            if (num(res, "diamond") < num(b, "cost")) return fail(q, "Not enough diamonds");
            put(res, "diamond", num(res, "diamond") - num(b, "cost"));
            put(act, str(b, "slug"), num(act, str(b, "slug")) + num(b, "duration"));
            return ok(q);
        });
        routes.put("shop/diamond_packages", q -> copy(ok(q), obj(data, "diamond_packages")));
        routes.put("msg/send", q -> {
            JsonObject to = obj(players(q.w), q.p.get("to_user_id"));
            String m = q.p.getOrDefault("message", "").trim();
            if (to == null || m.isEmpty()) return fail(q, to == null ? "No such receiver" : "The message is empty");
            arr(to, "inbox").add(o("from_id", str(q.u, "id"), "from", str(q.u, "username"), "message", m, "read", 0));
            return ok(q);
        });
        routes.put("feedback/index", q -> {
            JsonObject fb = obj(data, "feedback"), team = obj(players(q.w), str(fb, "team_id"));
            JsonArray s1 = new JsonArray(), s2 = new JsonArray();
            for (JsonObject e : objs(arr(team, "inbox"))) if (str(q.u, "id").equals(str(e, "from_id"))) s1.add(e.get("message"));
            for (JsonObject e : objs(arr(q.u, "inbox"))) if (str(fb, "team_id").equals(str(e, "from_id"))) s2.add(e.get("message"));
            return put(ok(q), "username1", str(q.u, "username"), "username2", str(team, "username"), "suggestions1", s1, "suggestions2", s2,
                    "topics", arr(fb, "topics"));
        });
        routes.put("diamond/transfer_list", q -> put(ok(q), "old_worlds", arr(q.u, "old_worlds")));
        routes.put("diamond/transfer", q -> {
            JsonObject o = find(arr(q.u, "old_worlds"), "no", q.arg(2)), res = obj(q.u, "resources");
            if (o == null) return fail(q, "Nothing to transfer from this world");
            arr(q.u, "old_worlds").remove(o);
            put(res, "diamond", num(res, "diamond") + num(o, "diamonds"));
            return put(ok(q), "result", num(o, "diamonds") + " diamonds moved");
        });
        routes.put("bonus/index", q -> copy(ok(q), obj(q.u, "bonus")));
        routes.put("campaign/index", q -> obj(q.u, "campaign") == null ? fail(q, "No campaign") : copy(ok(q), obj(q.u, "campaign")));
        routes.put("kingdom/info", this::kingdomInfo);
        routes.put("leaderboard/kings", this::leaderboard);
        routes.put("logs/military", q -> {
            JsonArray counts = new JsonArray();
            counts.add(unread(arr(q.u, "reports")));
            counts.add(0);
            return put(ok(q), "reports", arr(q.u, "reports"), "counts", counts);
        });
        routes.put("market/buy_resource", q -> {
            String type = q.p.get("type");
            List<JsonObject> sells = new ArrayList<>();
            for (JsonObject s : objs(arr(q.w, "sells"))) {
                JsonObject owner = obj(players(q.w), str(s, "user_id")), ob = place(q.w, str(owner, "base"));
                if (str(q.u, "id").equals(str(s, "user_id")) || (type != null && !type.equals(str(s, "resource")))) continue;
                sells.add(put(s.deepCopy(), "username", str(owner, "username"), "coordinate_x", str(ob, "x"), "coordinate_y", str(ob, "y")));
            }
            if ("price".equals(q.p.get("sort"))) sells.sort(Comparator.comparingInt(s -> num(s, "price")));
            JsonArray a = new JsonArray();
            sells.forEach(a::add);
            return put(ok(q), "sells", a, "type", type, "sort", q.p.get("sort"), "grid_time", data.get("grid_time"),
                    "base", baseInfo(q.w, place(q.w, str(q.u, "base")), false));
        });
    }

    private JsonObject home(Req q) {
        int n = num(data, "next_device");
        put(data, "next_device", n + 1);
        JsonObject r = put(copy(ok(q), data, "servers", "default_server", "version", "appAds"), "session_id", str(data, "device_prefix") + n);
        if (!"1".equals(q.arg(2))) return r;
        JsonObject words = obj(data, "words");
        String lang = q.p.getOrDefault("language", str(data, "default_language"));
        if (!words.has(lang) && lang.length() > 2) lang = lang.substring(0, 2);
        if (!words.has(lang)) lang = str(data, "default_language");
        return put(r, "words", words.get(lang), "lang", lang);
    }

    private JsonObject connect(Req q) {
        String dev = q.arg(2), phone = q.p.get("phoneid");
        if (arr(data, "emulator_phoneids").contains(new JsonPrimitive(String.valueOf(phone))))
            return put(fail(q, "Emulators are not allowed"), "is_emulator", true);
        JsonObject d = obj(obj(data, "devices"), dev), u = null;
        if (d != null && d.has("old_session_id")) return put(ok(q), "success", "2", "old_session_id", d.remove("old_session_id"));
        for (JsonObject p : objs(players(q.w))) {
            if ((dev != null && dev.equals(str(p, "device"))) || (phone != null && phone.equals(str(p, "phoneid")))) u = p;
        }
        if (u == null) return put(fail(q, "You have no kingdom in this world"), "user_status", "no_kingdom");
        if (q.p.containsKey("language")) put(u, "lang", q.p.get("language"));
        if (phone != null) put(u, "phoneid", phone);
        return login(q, u);
    }

    private JsonObject register(Req q) {
        String name = q.p.getOrDefault("username", "").trim(), dev = q.arg(2);
        if (!"1".equals(str(server(q.world), "reg_open"))) return fail(q, "Registration is closed in this world");
        if (name.isEmpty()) return fail(q, "Enter a name");
        if (byName(q.w, name) != null) return fail(q, "This name is taken");
        for (JsonObject p : objs(players(q.w)))
            if (dev != null && dev.equals(str(p, "device"))) return fail(q, "This device has a kingdom here");
        JsonObject u = obj(data, "template").deepCopy(), spawn = obj(q.w, "spawn");
        String id = "" + next(q.w, "next_user_id");
        int x = num(spawn, "x"), y = num(spawn, "y");
        while (placeAt(q.w, x, y) != null) x += 2;
        JsonObject pl = o("id", "" + next(q.w, "next_place_id"), "x", x, "y", y, "img", "cn", "name", name,
                "user_id", id, "units", u.remove("base_units"));
        arr(q.w, "places").add(pl);
        players(q.w).add(id, put(u, "id", id, "username", name, "device", dev, "mail", q.p.get("mail"), "base", str(pl, "id")));
        return login(q, u);
    }

    private JsonObject login(Req q, JsonObject u) {
        q.cookie = UUID.randomUUID().toString();
        obj(data, "sessions").add(q.cookie, o("world", q.world, "user", str(u, "id")));
        q.u = u;
        return ok(q);
    }

    private JsonObject panel(Req q) {
        JsonObject u = q.u, c = obj(u, "campaign"), a = alliance(q.w, str(u, "alliance_id"));
        if (q.arg(2) != null && !q.arg(2).equals(str(u, "id"))) return fail(q, "Unknown kingdom");
        if ("1".equals(q.p.get("end_tutorial"))) put(u, "tutorial", new JsonArray());
        JsonObject r = copy(ok(q), u, PANEL_KEYS);
        put(u, "firstShow", 0);
        if (c != null) put(r, "campaign", o("isReady", num(c, "remaining_time") <= 0 ? 1 : 0, "remainingTime", num(c, "remaining_time")));
        int war = 0, forum = 0;
        for (JsonObject m : objs(arr(obj(u, "processes"), "military_mobilizations"))) {
            if (num(obj(m, "info"), "type_foreign") == 1 && "attack".equals(str(obj(m, "transfer"), "purpose"))) war = 1;
        }
        for (JsonObject e : objs(arr(a, "forum_titles"))) forum += num(e, "unread");
        put(r, "resource_limits", data.get("resource_limits"), "war_alert", war, "forum_unreads", forum,
                "notify_logs_count", unread(arr(u, "reports")), "new_mail", unread(arr(u, "inbox")));
        for (JsonObject i : objs(arr(q.w, "invitations"))) {
            if (!str(u, "id").equals(str(i, "user_id")) || i.has("shown")) continue;
            put(i, "shown", true);
            put(r, "allianceInvitation", o("invitationId", str(i, "id"), "allianceId", str(i, "alliance_id"),
                    "allianceName", str(alliance(q.w, str(i, "alliance_id")), "name"), "reward", str(i, "reward")));
            break;
        }
        JsonArray bonuses = new JsonArray();
        for (JsonObject e : objs(arr(data, "production_bonuses")))
            bonuses.add(put(e.deepCopy(), "remainingTime", num(obj(u, "active_bonuses"), str(e, "slug"))));
        return put(r, "production_bonuses", bonuses);
    }

    private JsonObject payment(Req q) {
        JsonObject r = o("user_id", num(q.u, "id"), "success", 0), res = obj(q.u, "resources"), p, skus = obj(data, "diamond_skus");
        try {
            p = JsonParser.parseString(q.p.getOrDefault("data", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return r;
        }
        String order = str(p, "orderId"), sku = str(p, "productId");
        put(r, "order_id", order);
        if (!str(q.u, "id").equals(q.p.get("user_id")) || q.p.getOrDefault("signature", "").isEmpty() || order == null || !skus.has(sku))
            return r;
        if (find(arr(data, "payments"), "order_id", order) == null) {
            arr(data, "payments").add(o("order_id", order, "sku", sku, "world", q.world, "user_id", str(q.u, "id")));
            put(res, "diamond", num(res, "diamond") + num(skus, sku));
        }
        return put(r, "success", 1);
    }

    private JsonObject mapView(Req q) {
        JsonObject b = place(q.w, str(q.u, "base")), mini = o();
        int cx = q.arg(2) != null ? Integer.parseInt(q.arg(2)) : num(b, "x"), cy = q.arg(3) != null ? Integer.parseInt(q.arg(3)) : num(b, "y");
        int W = num(q.w, "map_width"), H = num(q.w, "map_height");
        JsonArray md = new JsonArray();
        for (int i = 0; i < W * H; i++) {
            JsonObject p = placeAt(q.w, cx - W / 2 + i % W, cy + H / 2 - i / W);
            md.add(p == null ? JsonNull.INSTANCE : put(copy(o(), p, "x", "y", "img"), "pid", str(p, "id"),
                    "cls", str(p, "img") + " " + name(q.w, str(p, "user_id"))));
        }
        for (JsonObject p : objs(arr(q.w, "places"))) {
            JsonObject xy = o("x", str(p, "x"), "y", str(p, "y")), m = obj(mini, str(p, "user_id"));
            if (m == null) mini.add(str(p, "user_id"), m = o("colonies", new JsonArray()));
            if ("cn".equals(str(p, "img"))) m.add("center", xy);
            else arr(m, "colonies").add(xy);
        }
        return put(copy(ok(q), data, "grid_time", "cartography"), "base", baseInfo(q.w, b, true), "map_width", W, "map_height", H,
                "map_data", md, "miniMapPlaces", mini);
    }

    private JsonObject mapCities(Req q) {
        JsonObject b = place(q.w, str(q.u, "base")), base = put(baseInfo(q.w, b, false), "user_id", str(b, "user_id"));
        JsonArray list = new JsonArray();
        base.remove("name");
        for (JsonObject p : objs(arr(q.w, "places"))) {
            if (str(q.u, "id").equals(str(p, "user_id"))) list.add(put(copy(o(), p, "id", "name", "happiness"),
                    "coordinate_x", p.get("x"), "coordinate_y", p.get("y"), "owner_name", str(q.u, "username"), "distance", fmt(dist(b, p))));
        }
        return put(ok(q), "base", base, "places", list);
    }

    private JsonObject transfer(Req q) {
        JsonObject from = place(q.w, q.arg(3)), to = place(q.w, q.arg(4)), res = obj(q.u, "resources");
        if (from == null || to == null) return fail(q, "Unknown place");
        if (!str(q.u, "id").equals(str(from, "user_id"))) return fail(q, "You have no units in that place");
        double factor = dist(from, to) * data.get("transfer_factor").getAsDouble(), cost = 0;
        JsonArray units = arr(from, "units"), list = new JsonArray();
        if (q.method.equals("GET")) {
            for (JsonObject e : objs(units)) list.add(put(e.deepCopy(), "user_id", str(q.u, "id"), "place_id", str(from, "id")));
            return put(ok(q), "place", put(baseInfo(q.w, to, false), "user_id", str(to, "user_id"), "type", str(to, "img")),
                    "header_text", str(from, "name") + " -> " + str(to, "name"),
                    "header_detail_text", q.arg(2) + ": " + units.size() + " unit types in " + str(from, "name"),
                    "distance", fmt(dist(from, to)), "distance_factor", factor, "units", list);
        }
        for (JsonObject un : objs(units)) {
            int n = Integer.parseInt(q.p.getOrDefault(str(un, "type"), "0"));
            if (n < 0 || n > num(un, "count")) return fail(q, "Not enough " + str(un, "screenname"));
            cost += n * num(un, "importance");
        }
        int gold = (int) (1 + cost * factor);
        if (cost == 0) return fail(q, "No units chosen");
        if (num(res, "gold") < gold) return fail(q, "Not enough gold");
        put(res, "gold", num(res, "gold") - gold);
        for (JsonObject un : objs(units)) {
            JsonObject dst = find(arr(to, "units"), "type", str(un, "type"));
            int n = Integer.parseInt(q.p.getOrDefault(str(un, "type"), "0"));
            if (n == 0) continue;
            put(un, "count", num(un, "count") - n);
            if (dst == null) arr(to, "units").add(dst = put(un.deepCopy(), "count", 0));
            put(dst, "count", num(dst, "count") + n);
        }
        return put(ok(q), "result", "Units sent for " + gold + " gold");
    }

    private JsonObject kingdomInfo(Req q) {
        int n = 0;
        for (JsonObject p : objs(arr(q.w, "places")))
            for (JsonObject un : objs(arr(p, "units"))) n += str(q.u, "id").equals(str(p, "user_id")) ? num(un, "count") : 0;
        return put(copy(ok(q), obj(q.u, "kingdom_info")), "total_milunit_count_text", "" + n, "current_age_no", str(q.u, "age"), "age_point", str(q.u, "age_point"), "resource_limits", data.get("resource_limits"),
                "age_count", obj(obj(data, "resource_limits"), "gold").size());
    }

    private JsonObject leaderboard(Req q) {
        List<JsonObject> ps = new ArrayList<>();
        for (JsonObject p : objs(players(q.w))) if (p.has("base")) ps.add(p);
        ps.sort(Comparator.comparingInt(p -> -num(p, "age_point")));
        JsonObject r = ok(q);
        JsonArray res = new JsonArray();
        for (int i = 0; i < ps.size(); i++) {
            JsonObject p = ps.get(i);
            res.add(o("user_id", str(p, "id"), "name", str(p, "username"), "score", "" + num(p, "age_point"),
                    "alliance", str(alliance(q.w, str(p, "alliance_id")), "name")));
            if (p == q.u) put(r, "my_index", i + 1, "my_place", "" + (i + 1), "my_name", str(p, "username"), "my_score", "" + num(p, "age_point"));
        }
        return put(r, "results", res);
    }

    private JsonObject ok(Req q) {
        JsonObject r = o("success", "1", "adsDisplay", data.get("adsDisplay"));
        return q.u == null ? r : put(r, "username", str(q.u, "username"), "logged_user_id", str(q.u, "id"), "lang", str(q.u, "lang"));
    }

    private JsonObject fail(Req q, String msg) {
        return put(ok(q), "success", "0", "result", msg);
    }

    private static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonObject o(Object... kv) {
        return put(new JsonObject(), kv);
    }

    private static List<JsonObject> objs(JsonElement a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a.isJsonObject() ? a.getAsJsonObject().asMap().values() : a.getAsJsonArray()) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonObject copy(JsonObject r, JsonObject from, String... keys) {
        if (from != null) for (Map.Entry<String, JsonElement> e : from.entrySet())
            if (keys.length == 0 || Arrays.asList(keys).contains(e.getKey())) r.add(e.getKey(), e.getValue());
        return r;
    }

    private JsonObject baseInfo(JsonObject w, JsonObject p, boolean ownerName) {
        return o("id", str(p, "id"), "coordinate_x", p.get("x"), "coordinate_y", p.get("y"),
                "name", ownerName ? name(w, str(p, "user_id")) : str(p, "name"));
    }

    private JsonObject mobilization(Req q) {
        return find(arr(obj(q.u, "processes"), "military_mobilizations"), "id", q.arg(2));
    }

    private JsonArray actions(JsonObject w, String user) {
        JsonArray a = new JsonArray();
        for (JsonObject e : objs(arr(w, "actions"))) if (String.valueOf(user).equals(str(e, "user_id"))) a.add(e);
        return a;
    }

    private JsonObject server(String link) {
        return find(arr(data, "servers"), "link", link);
    }

    private static JsonObject players(JsonObject w) {
        return obj(w, "players");
    }

    private static String name(JsonObject w, String id) {
        return str(obj(players(w), id), "username");
    }

    private static JsonObject alliance(JsonObject w, String id) {
        return obj(obj(w, "alliances"), id);
    }

    private static JsonObject byName(JsonObject w, String name) {
        for (JsonObject p : objs(players(w))) if (name.equalsIgnoreCase(str(p, "username"))) return p;
        return null;
    }

    private static JsonObject place(JsonObject w, String id) {
        return find(arr(w, "places"), "id", id);
    }

    private static JsonObject placeAt(JsonObject w, int x, int y) {
        for (JsonObject p : objs(arr(w, "places"))) if (num(p, "x") == x && num(p, "y") == y) return p;
        return null;
    }

    private static double dist(JsonObject a, JsonObject b) {
        return Math.hypot(num(a, "x") - num(b, "x"), num(a, "y") - num(b, "y"));
    }

    private static String fmt(double d) {
        return String.format(Locale.ROOT, "%.1f", d);
    }

    private static int next(JsonObject o, String k) {
        int n = num(o, k);
        put(o, k, n + 1);
        return n;
    }

    private static int unread(JsonArray a) {
        int n = 0;
        for (JsonObject e : objs(a)) if (num(e, "read") == 0) n++;
        return n;
    }

    private static JsonObject find(JsonArray a, String k, String v) {
        for (JsonObject e : objs(a)) if (v != null && v.equals(str(e, k))) return e;
        return null;
    }

    private static JsonObject obj(JsonObject o, String k) {
        return o != null && k != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    private static JsonArray arr(JsonObject o, String k) {
        if (o == null) return new JsonArray();
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static int num(JsonObject o, String k) {
        String s = str(o, k);
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
    }
}
