// Stand-in for the web API server: a loopback HTTP server that answers the app's API messages from stubs/host/data/api-data.json (bookmarks and markings kept per exploit_id; monthly content for monthly.members only) and serves the files it hands out.
package com.galratix.stub.server;

import com.galratix.app.base.Define;
import com.galratix.app.connection.DmmApiParams;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Parses each API request's form body, rejects it with ERROR_AUTH unless appid matches and authkey
 * equals DmmApiParams.getHash of the params JSON under Define.API_KEY, then looks the message up
 * in REQUIRED and answers ERROR_MESSAGE for an unlisted one or ERROR_PARAM when a listed key is
 * absent. Passing requests reach answer() under the instance lock; it builds replies from the data
 * file's titles and keeps per-exploit_id bookmark and marking sets, seeded from the data on first
 * use. Every reply is a JSON envelope of event, error and data sent with HTTP 200, so a failure
 * shows only in those fields. Under /files/ it serves bytes registered by addFile or generated
 * from the name and then cached, answering a single bytes= Range with 206 and an unknown or empty
 * name with 404.
 */
public class StubApiServer {
    public static final int ERROR_AUTH = 100, ERROR_PARAM = 101, ERROR_UNKNOWN_ID = 102, ERROR_MESSAGE = 103,
            ERROR_NOT_MEMBER = 105;
    private static final String API_PATH = "/service/digitalapi/-/json/=/method=AndroidApp";
    private static final Map<String, String> REQUIRED = new HashMap<>();

    static {
        String[] table = {
                "Digital_Util_Date.getCurrentDatetime", "",
                "Digital_Api_Vr.getMaintenance", "vr_appli_type",
                "Digital_Api_Mylibrary.getAppNotice", "app_type",
                "Monthly_Api_Status.getStatus", "name_en exploit_id",
                "Monthly_Api_Genre.getGenre", "shop_name",
                "Monthly_Api_Maker.getMaker", "shop_name device",
                "Monthly_Api_Actress.getActress", "device shop_name",
                "Monthly_Api_Series.getSeries", "device shop_name",
                "Monthly_Api_List.getList", "navi1 navi2 limit sort device vr_appli_type",
                "Monthly_Api_Detail.getDetail", "content_id shop_name device vr_appli_type",
                "Digital_Api_v2_Mylibrary.getList", "exploit_id",
                "Digital_Api_Mylibrary.getDetail", "exploit_id shop_name product_id mylibrary_id",
                "Digital_Api_Mylibrary.updateMarking", "exploit_id mylibrary_id product_id",
                "Digital_Api_PlayableProvider.getContentInfo", "exploit_id transfer_type quality device vr_appli_type shop parent_product_id",
                "Monthly_Api_PlayableProvider.getContentInfo", "product_id exploit_id transfer_type quality device vr_appli_type",
                "Monthly_Api_Proxy.getURL", "product_id exploit_id transfer_type bitrate device vr_appli_type",
                "Digital_Api_Proxy.getURL", "device transfer_type product_id",
                "Digital_Api_Proxy.getURLPast", "device transfer_type product_id",
                "Digital_Api_Vr.getRecommendedViewingType", "product_id vr_appli_type",
                "Monthly_Api_PlayHistory.getPlayHistory", "device shop page limit exploit_id",
                "Monthly_Api_Bookmark.getBookmark", "exploit_id limit page device shop",
                "Monthly_Api_Bookmark.addBookmark", "exploit_id content_id shop_name",
                "Monthly_Api_Bookmark.deleteBookmark", "exploit_id item_info",
                "Monthly_Api_Bookmark.isBookmarkContent", "exploit_id content_id shop_name",
        };
        for (int i = 0; i < table.length; i += 2) {
            REQUIRED.put(table[i], table[i + 1]);
        }
    }

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> bookmarks = new HashMap<>();
    private final Map<String, Set<String>> markings = new HashMap<>();

    private StubApiServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /** Starts on 127.0.0.1 at a free port, with the data file (property galratix.stub.data, else stubs/host/data/api-data.json). */
    public static StubApiServer start() {
        try {
            String path = System.getProperty("galratix.stub.data", "stubs/host/data/api-data.json");
            JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
            StubApiServer stub = new StubApiServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), data);
            stub.server.createContext(API_PATH, stub::api);
            stub.server.createContext("/files/", stub::file);
            stub.server.setExecutor(Executors.newCachedThreadPool());
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    public void addHandler(String pathPrefix, HttpHandler handler) {
        server.createContext(pathPrefix, handler);
    }

    public void addFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    // ---- API ----

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String json = form.getOrDefault("params", "");
        JsonElement answer;
        if (!Define.API_APP_ID.equals(form.get("appid")) || !DmmApiParams.getHash(json, Define.API_KEY).equals(form.get("authkey"))) {
            answer = error(ERROR_AUTH);
        } else {
            String message = form.get("message");
            JsonObject p = JsonParser.parseString(json).getAsJsonObject();
            String required = REQUIRED.get(message);
            if (required == null) {
                answer = error(ERROR_MESSAGE);
            } else if (!required.isEmpty() && !hasAll(p, required.split(" "))) {
                answer = error(ERROR_PARAM);
            } else {
                synchronized (this) {
                    answer = answer(message, p);
                }
            }
        }
        send(ex, 200, "application/json; charset=UTF-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement answer(String message, JsonObject p) {
        String dev = devKey(s(p, "vr_appli_type"));
        String exploit = s(p, "exploit_id");
        switch (message) {
            case "Digital_Util_Date.getCurrentDatetime":
                return ok(new JsonPrimitive(now()));
            case "Digital_Api_Vr.getMaintenance":
                return ok(data.get("maintenance"));
            case "Digital_Api_Mylibrary.getAppNotice":
                return ok(data.get("notices"));
            case "Monthly_Api_Status.getStatus": {
                JsonObject status = data.getAsJsonObject("monthly").deepCopy();
                status.remove("members");
                status.addProperty("user_status", member(exploit) ? "member" : "none");
                return ok(status);
            }
            case "Monthly_Api_Genre.getGenre":
                return ok(data.get("genres"));
            case "Monthly_Api_Maker.getMaker": {
                JsonArray makers = new JsonArray();
                for (JsonElement m : data.getAsJsonArray("makers")) {
                    JsonObject maker = m.getAsJsonObject().deepCopy();
                    maker.addProperty("image_url", baseUrl() + "files/maker" + maker.get("maker_id").getAsString() + ".jpg");
                    makers.add(maker);
                }
                return ok(obj("makers", makers));
            }
            case "Monthly_Api_Actress.getActress": {
                String initial = s(p, "initial");
                JsonArray actress = new JsonArray(), recommend = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("actresses")) {
                    JsonObject a = e.getAsJsonObject().deepCopy();
                    int id = a.get("actress_id").getAsInt();
                    boolean reco = a.remove("recommend").getAsBoolean();
                    a.addProperty("product_count", titles(t -> t.getAsJsonArray("actress_ids").contains(new JsonPrimitive(id))).size());
                    a.addProperty("actress_image_url", baseUrl() + "files/actress" + id + ".jpg");
                    if (reco) {
                        JsonObject r = a.deepCopy();
                        r.addProperty("recoStamp", "pickup");
                        recommend.add(r);
                    }
                    if (initial == null || initial.isEmpty() || a.get("actress_ruby").getAsString().startsWith(initial)) {
                        actress.add(a);
                    }
                }
                JsonObject out = obj("total", new JsonPrimitive(actress.size()));
                out.add("actress", actress);
                out.add("recommend", recommend);
                return ok(out);
            }
            case "Monthly_Api_Series.getSeries": {
                List<JsonElement> all = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("series")) {
                    JsonObject se = e.getAsJsonObject().deepCopy();
                    String id = se.get("series_id").getAsString();
                    List<JsonObject> of = titles(t -> id.equals(t.get("series_id").getAsString()));
                    se.addProperty("package_image_url", of.isEmpty() ? "" : image(of.get(0)));
                    all.add(se);
                }
                int page = i(p, "page", 1);
                JsonObject out = obj("page", new JsonPrimitive(page));
                out.addProperty("series_total", all.size());
                out.add("series", page(all, page, 10));
                return ok(out);
            }
            case "Monthly_Api_List.getList":
                return monthlyList(p);
            case "Monthly_Api_Detail.getDetail": {
                JsonObject t = title(s(p, "content_id"));
                return t == null || !t.get("monthly").getAsBoolean() ? error(ERROR_UNKNOWN_ID) : ok(monthlyDetail(t, dev));
            }
            case "Digital_Api_v2_Mylibrary.getList":
                return library(p, exploit, dev);
            case "Digital_Api_Mylibrary.getDetail": {
                JsonObject t = purchased(s(p, "product_id"), s(p, "mylibrary_id"));
                return t == null ? error(ERROR_UNKNOWN_ID) : ok(purchasedDetail(t, dev));
            }
            case "Digital_Api_Mylibrary.updateMarking": {
                JsonObject t = purchased(s(p, "product_id"), s(p, "mylibrary_id"));
                if (t == null) {
                    return error(ERROR_UNKNOWN_ID);
                }
                Set<String> marked = markings(exploit);
                String id = t.get("product_id").getAsString();
                if (!marked.remove(id)) {
                    marked.add(id);
                }
                return ok(new JsonPrimitive(marked.contains(id) ? "1" : "0"));
            }
            case "Digital_Api_PlayableProvider.getContentInfo":
            case "Monthly_Api_PlayableProvider.getContentInfo": {
                boolean monthly = message.startsWith("Monthly");
                if (monthly && !member(exploit)) {
                    return error(ERROR_NOT_MEMBER);
                }
                JsonObject t = title(s(p, monthly ? "product_id" : "parent_product_id"));
                if (t == null || (monthly ? !t.get("monthly").getAsBoolean() : !t.has("purchase"))) {
                    return error(ERROR_UNKNOWN_ID);
                }
                JsonObject q = quality(t, s(p, "quality"), p.get("quality_groups"));
                JsonObject normal = obj("redirect", new JsonPrimitive(videoUrl(t, q, Math.max(1, i(p, "part", 1)), s(p, "transfer_type"))));
                normal.addProperty("width", q.get("width").getAsInt());
                normal.addProperty("height", q.get("height").getAsInt());
                normal.addProperty("recommended_viewing_type", t.get("view_type").getAsString());
                JsonObject cookie = obj("name", new JsonPrimitive("licenseUID"));
                cookie.addProperty("value", exploit);
                cookie.addProperty("domain", "127.0.0.1");
                cookie.addProperty("path", "/");
                JsonObject out = obj("content_id", t.get("product_id"));
                out.add("content_title", t.get("title"));
                out.add("cookie", arr(cookie));
                out.add("content_info", obj("normal", normal));
                return ok(out);
            }
            case "Monthly_Api_Proxy.getURL":
            case "Digital_Api_Proxy.getURL":
            case "Digital_Api_Proxy.getURLPast": {
                if (message.startsWith("Monthly") && !member(exploit)) {
                    return error(ERROR_NOT_MEMBER);
                }
                JsonObject t = title(s(p, "product_id"));
                if (t == null || (message.startsWith("Monthly") && !t.get("monthly").getAsBoolean())) {
                    return error(ERROR_UNKNOWN_ID);
                }
                JsonObject out = obj("recommended_viewing_type", t.get("view_type"));
                out.addProperty("redirect", videoUrl(t, quality(t, s(p, "bitrate"), null), Math.max(1, i(p, "part", 1)), s(p, "transfer_type")));
                JsonObject answer = ok(out);
                if (t.has("delayed") && message.startsWith("Digital")) {
                    answer.addProperty("error", 104);
                }
                return answer;
            }
            case "Digital_Api_Vr.getRecommendedViewingType": {
                JsonObject t = title(s(p, "product_id"));
                return t == null ? error(ERROR_UNKNOWN_ID) : ok(obj("recommended_viewing_type", t.get("view_type")));
            }
            case "Monthly_Api_PlayHistory.getPlayHistory": {
                List<JsonElement> all = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("history")) {
                    JsonObject h = e.getAsJsonObject(), t = title(h.get("content_id").getAsString());
                    JsonObject item = summary(t);
                    item.add("date", h.get("date"));
                    item.addProperty("enable_flag", t.get("monthly").getAsBoolean());
                    all.add(item);
                }
                return ok(paged("history_total", "historys", all, p));
            }
            case "Monthly_Api_Bookmark.getBookmark": {
                List<JsonElement> all = new ArrayList<>();
                for (String id : bookmarks(exploit)) {
                    JsonObject item = summary(title(id));
                    item.add("relation_shops", new JsonArray());
                    item.add("prefix", new JsonArray());
                    all.add(0, item);
                }
                return ok(paged("bookmark_total", "bookmarks", all, p));
            }
            case "Monthly_Api_Bookmark.addBookmark":
            case "Monthly_Api_Bookmark.deleteBookmark":
            case "Monthly_Api_Bookmark.isBookmarkContent": {
                String id = message.endsWith("deleteBookmark") ? s(p, "item_info").replaceFirst("\\.[^.]*$", "") : s(p, "content_id");
                if (title(id) == null) {
                    return error(ERROR_UNKNOWN_ID);
                }
                Set<String> set = bookmarks(exploit);
                if (message.endsWith("isBookmarkContent")) {
                    return ok(new JsonPrimitive(set.contains(id)));
                }
                boolean changed = message.endsWith("addBookmark") ? set.add(id) : set.remove(id);
                JsonObject out = obj("result", new JsonPrimitive(changed));
                if (message.endsWith("addBookmark")) {
                    out.addProperty("already_exists", !changed);
                }
                return ok(out);
            }
            default:
                return error(ERROR_MESSAGE);
        }
    }

    /** Monthly content is served to the subscription's members only (the data's monthly.members). */
    private boolean member(String exploit) {
        return data.getAsJsonObject("monthly").getAsJsonArray("members").contains(new JsonPrimitive(exploit));
    }

    private JsonObject monthlyList(JsonObject p) {
        String article = s(p, "article"), articleId = s(p, "article_id"), sort = s(p, "sort");
        List<JsonObject> list = titles(t -> t.get("monthly").getAsBoolean() && (article == null
                || ("keyword".equals(article) && t.get("title").getAsString().contains(articleId))
                || ("series".equals(article) && t.get("series_id").getAsString().equals(articleId))
                || ("maker".equals(article) && t.get("maker_id").getAsString().equals(articleId))
                || ("actress".equals(article) && t.getAsJsonArray("actress_ids").contains(new JsonPrimitive(Integer.parseInt(articleId))))));
        if ("ranking".equals(sort)) {
            list.sort(Comparator.comparingInt(t -> t.get("ranking").getAsInt()));
        } else if ("review_rank".equals(sort)) {
            list.sort(Comparator.comparingInt(t -> -t.get("review").getAsInt()));
        } else {
            list.sort(Comparator.comparing((JsonObject t) -> t.get("date").getAsString()).reversed());
        }
        List<JsonElement> contents = new ArrayList<>();
        for (JsonObject t : list) {
            JsonObject c = summary(t);
            c.addProperty("comment", t.get("title").getAsString());
            c.add("review", t.get("review"));
            c.add("date", t.get("date"));
            JsonObject stream = obj("begin", t.get("begin"));
            stream.add("end", t.get("end"));
            stream.add("product_id", t.get("product_id"));
            JsonObject delivery = obj("stream", stream);
            delivery.add("download", stream);
            c.add("delivery", delivery);
            c.add("sample_pictures", arr(obj("sample_image_url", new JsonPrimitive(image(t)))));
            contents.add(c);
        }
        int page = i(p, "page", 1), limit = i(p, "limit", 10);
        JsonObject output = obj("contents", page(contents, page, limit));
        output.addProperty("count", contents.size());
        output.addProperty("page", page);
        output.addProperty("title_start", Math.min(contents.size(), (page - 1) * limit + 1));
        output.addProperty("title_end", Math.min(contents.size(), page * limit));
        output.addProperty("category", "vr");
        output.addProperty("service_name", "monthly");
        return ok(obj("output", output));
    }

    private JsonObject library(JsonObject p, String exploit, String dev) {
        boolean vr = "vr".equals(s(p, "device"));
        boolean markedOnly = i(p, "marking", 0) == 1;
        Set<String> marked = markings(exploit);
        List<JsonObject> owned = titles(t -> t.has("purchase") && "vr".equals(t.get("kind").getAsString()) == vr);
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject t : owned) {
            if (!markedOnly || marked.contains(t.get("product_id").getAsString())) {
                shown.add(t);
            }
        }
        Comparator<JsonObject> byDate = Comparator.comparing(t -> t.getAsJsonObject("purchase").get("purchase_date").getAsString());
        shown.sort("asc".equals(s(p, "sort")) ? byDate : byDate.reversed());
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject t : shown) {
            JsonObject c = t.getAsJsonObject("purchase").deepCopy();
            c.addProperty("marking", marked.contains(t.get("product_id").getAsString()) ? "1" : "0");
            for (String k : new String[]{"title", "begin", "end", "product_id"}) {
                c.add(k, t.get(k));
            }
            c.add("content_id", t.get("product_id"));
            c.addProperty("shop_name", "vr");
            c.addProperty("trans_type", "st");
            c.add("content_type", t.get("kind"));
            c.addProperty("package_image_url", image(t));
            c.addProperty("is_adult", true);
            c.add("vr_rate_pattern", obj(dev, patterns(t, false)));
            JsonObject android = obj("st_flag", new JsonPrimitive(true));
            android.addProperty("dl_flag", true);
            JsonObject flags = obj("android_vr_flag", new JsonPrimitive(vr));
            flags.add("android", android);
            c.add("device_flag", flags);
            items.add(obj("contents", c));
        }
        int page = i(p, "page", 1), limit = i(p, "limit", 10);
        JsonObject out = obj("page", new JsonPrimitive(page));
        out.addProperty("page_total", Math.max(1, (shown.size() + limit - 1) / limit));
        out.addProperty("all_total", owned.size());
        out.addProperty("content_total", shown.size());
        out.addProperty("hidden_total", 0);
        out.addProperty("current_time", now());
        out.add("list", page(items, page, limit));
        return ok(out);
    }

    private JsonObject purchasedDetail(JsonObject t, String dev) {
        JsonObject d = t.getAsJsonObject("purchase").deepCopy();
        d.remove("marking");
        for (String k : new String[]{"title", "begin", "end", "product_id", "maker_id"}) {
            d.add(k, t.get(k));
        }
        d.add("content_id", t.get("product_id"));
        d.add("parent_product_id", t.get("product_id"));
        d.add("stream_product_id", t.get("product_id"));
        d.addProperty("shop_name", "vr");
        d.add("content_type", t.get("kind"));
        d.addProperty("file_type", "mp4");
        d.addProperty("package_image_url", image(t));
        d.addProperty("current_time", now());
        d.addProperty("past_st_flag", false);
        d.add("vr_rate_pattern", obj(dev, patterns(t, true)));
        JsonObject bitrate = new JsonObject();
        for (JsonElement e : t.getAsJsonArray("qualities")) {
            JsonObject q = e.getAsJsonObject(), rate = obj("product_id", t.get("product_id"));
            rate.addProperty("part", t.get("parts").getAsString());
            rate.add("rate", q.get("rate"));
            bitrate.add(q.get("group").getAsString(), rate);
        }
        JsonObject pattern = obj("ST", obj("st", obj("bitrate", bitrate)));
        JsonObject rates = obj("android_vr_pattern", pattern);
        rates.add("android_pattern", pattern);
        d.add("rate_pattern", rates);
        return d;
    }

    private JsonObject monthlyDetail(JsonObject t, String dev) {
        JsonObject d = obj("product_id", t.get("product_id"));
        for (String k : new String[]{"begin", "end", "title", "play_time"}) {
            d.add(k, t.get(k));
        }
        d.addProperty("package_image_url", image(t));
        d.addProperty("monthly_count", data.getAsJsonArray("history").size());
        JsonObject pattern = patterns(t, true);
        for (String k : new String[]{"download", "stream"}) {
            for (JsonElement e : pattern.getAsJsonArray(k)) {
                JsonObject q = e.getAsJsonObject();
                q.add("parts", q.remove("part"));
                q.addProperty("quality_order", q.get("quality_order").getAsString());
            }
        }
        d.add("vr_rate_pattern", obj(dev, pattern));
        JsonObject content = obj("content_id", t.get("product_id"));
        content.add("product_id", t.get("product_id"));
        content.addProperty("is_enabled", "1");
        content.add("content_type", t.get("kind"));
        content.addProperty("shop", "vr");
        d.add("content", content);
        return d;
    }

    /** {download:[…],stream:[…]} of a title's qualities; detail adds size and viewing type. */
    private JsonObject patterns(JsonObject t, boolean detail) {
        JsonArray download = new JsonArray(), stream = new JsonArray();
        int parts = t.get("parts").getAsInt();
        for (JsonElement e : t.getAsJsonArray("qualities")) {
            JsonObject q = e.getAsJsonObject(), s = obj("quality", q.get("quality"));
            s.add("quality_group", q.get("group"));
            s.addProperty("quality_display_name", q.get("quality").getAsString().toUpperCase());
            s.addProperty("quality_short_display_name", q.get("quality").getAsString().toUpperCase());
            s.add("quality_order", q.get("order"));
            s.addProperty("part", detail ? parts : parts > 1 ? parts : 0);
            s.addProperty("fps", 60);
            if (detail) {
                s.add("width", q.get("width"));
                s.add("height", q.get("height"));
                s.add("recommended_viewing_type", t.get("view_type"));
            }
            stream.add(s);
            JsonObject dl = s.deepCopy();
            dl.add("file_size", q.get("size"));
            download.add(dl);
        }
        JsonObject out = obj("download", download);
        out.add("stream", stream);
        return out;
    }

    /** The list/history/bookmark fields of a title. */
    private JsonObject summary(JsonObject t) {
        JsonObject c = obj("content_id", t.get("product_id"));
        for (String k : new String[]{"title", "begin", "end"}) {
            c.add(k, t.get(k));
        }
        c.addProperty("package_image_url", image(t));
        c.addProperty("shop_name", "vr");
        c.addProperty("service", t.get("monthly").getAsBoolean() ? "monthly" : "digital");
        c.add("content_type", t.get("kind"));
        return c;
    }

    private JsonObject paged(String totalKey, String listKey, List<JsonElement> all, JsonObject p) {
        int page = i(p, "page", 1), limit = i(p, "limit", 10);
        JsonObject out = obj(totalKey, new JsonPrimitive(all.size()));
        out.add(listKey, page(all, page, limit));
        out.addProperty("over_flag", page * limit < all.size());
        return out;
    }

    private JsonObject quality(JsonObject t, String quality, JsonElement groups) {
        JsonArray qualities = t.getAsJsonArray("qualities");
        for (JsonElement e : qualities) {
            JsonObject q = e.getAsJsonObject();
            if (q.get("quality").getAsString().equalsIgnoreCase(quality) || q.get("rate").getAsString().equals(quality)
                    || (groups != null && groups.isJsonArray() && groups.getAsJsonArray().contains(q.get("group")))) {
                return q;
            }
        }
        return qualities.get(0).getAsJsonObject();
    }

    /** A part's file: a download is a DCF file (.wsdcf, as the app names it), a stream an .mp4. */
    private String videoUrl(JsonObject t, JsonObject q, int part, String transferType) {
        return baseUrl() + "files/" + t.get("product_id").getAsString() + "_" + q.get("quality").getAsString() + "_" + part
                + ("download".equals(transferType) ? ".wsdcf" : ".mp4");
    }

    private String image(JsonObject t) {
        return baseUrl() + "files/" + t.get("product_id").getAsString() + ".jpg";
    }

    private JsonObject title(String id) {
        List<JsonObject> found = titles(t -> t.get("product_id").getAsString().equals(id));
        return found.isEmpty() ? null : found.get(0);
    }

    private JsonObject purchased(String productId, String mylibraryId) {
        JsonObject t = title(productId);
        return t != null && t.has("purchase") && t.getAsJsonObject("purchase").get("mylibrary_id").getAsString().equals(mylibraryId) ? t : null;
    }

    private List<JsonObject> titles(Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("titles")) {
            if (filter.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private Set<String> bookmarks(String exploit) {
        return bookmarks.computeIfAbsent(exploit, k -> {
            Set<String> set = new LinkedHashSet<>();
            data.getAsJsonArray("bookmarks").forEach(e -> set.add(e.getAsString()));
            return set;
        });
    }

    private Set<String> markings(String exploit) {
        return markings.computeIfAbsent(exploit, k -> {
            Set<String> set = new LinkedHashSet<>();
            for (JsonObject t : titles(t -> t.has("purchase") && "1".equals(t.getAsJsonObject("purchase").get("marking").getAsString()))) {
                set.add(t.get("product_id").getAsString());
            }
            return set;
        });
    }

    // ---- files ----

    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] bytes = files.computeIfAbsent(name, this::generated);
        if (bytes.length == 0) {
            send(ex, 404, "text/plain", bytes);
            return;
        }
        String type = name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0, to = bytes.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] fromTo = range.substring(6).split("-", -1);
            from = Integer.parseInt(fromTo[0]);
            to = fromTo[1].isEmpty() ? to : Math.min(to, Integer.parseInt(fromTo[1]));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] body = java.util.Arrays.copyOfRange(bytes, from, to + 1);
        send(ex, range != null ? 206 : 200, type, body);
    }

    /** A title's image (<id>.jpg, image_size bytes) or part file (<id>_<quality>_<part>.mp4 or .wsdcf, size MB / parts); empty if unknown. */
    private byte[] generated(String name) {
        long size = 0;
        if (name.endsWith(".jpg")) {
            size = data.get("image_size").getAsLong();
        } else if (name.endsWith(".mp4") || name.endsWith(".wsdcf")) {
            String[] parts = name.substring(0, name.lastIndexOf('.')).split("_");
            JsonObject t = parts.length == 3 ? title(parts[0]) : null;
            if (t != null && Integer.parseInt(parts[2]) <= t.get("parts").getAsInt()) {
                for (JsonElement e : t.getAsJsonArray("qualities")) {
                    if (e.getAsJsonObject().get("quality").getAsString().equals(parts[1])) {
                        size = e.getAsJsonObject().get("size").getAsLong() * 1024 * 1024 / t.get("parts").getAsInt();
                    }
                }
            }
        }
        // The body is filler drawn from a sequence seeded by the name's hash, so a given name
        // always yields the same bytes, but they are not real JPEG or MP4 data even though the
        // file handler labels .jpg and .mp4 with those types.
        byte[] bytes = new byte[(int) size];
        int x = name.hashCode();
        for (int i = 0; i < bytes.length; i++) {
            x = x * 1103515245 + 12345;
            bytes[i] = (byte) (x >>> 16);
        }
        return bytes;
    }

    // ---- helpers ----

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private static String now() {
        return ZonedDateTime.now(ZoneId.of("Asia/Tokyo")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String devKey(String vrAppliType) {
        String t = vrAppliType == null ? "" : vrAppliType;
        return (t.endsWith("vr") ? t.substring(0, t.length() - 2) : t) + "_vr";
    }

    private static boolean hasAll(JsonObject p, String[] keys) {
        for (String k : keys) {
            if (!p.has(k)) {
                return false;
            }
        }
        return true;
    }

    private static String s(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int i(JsonObject p, String key, int def) {
        String v = s(p, key);
        return v == null ? def : Integer.parseInt(v);
    }

    private static JsonArray page(List<JsonElement> all, int page, int limit) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (page - 1) * limit); i < Math.min(all.size(), page * limit); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = obj("event", new JsonPrimitive(true));
        o.addProperty("error", 0);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private static JsonObject error(int code) {
        JsonObject o = obj("event", new JsonPrimitive(false));
        o.addProperty("error", code);
        return o;
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonArray arr(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }
}
