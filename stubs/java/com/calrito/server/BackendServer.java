// Stand-in for the app's own backend (the server behind com.calrito.app.utils.HttpMethods): it serves
// the app's calls from its own data files (/backend/*.json on the class path), on 127.0.0.1 only.
// goods.json is the main list, ali.json the second search source; the keyword "女" matches more than
// 41 goods of the main list (more than one search page), and nvzhuang has more than 20 goods.
package com.calrito.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BackendServer {
    private static final String[] FILES = {"init.json", "headers.json", "goods.json", "ali.json", "hot.json", "user.json"};
    private final Map<String, JsonElement> data = new ConcurrentHashMap<>();
    private HttpServer server;

    public static BackendServer start(int port) {
        BackendServer b = new BackendServer();
        try {
            for (String f : FILES) {
                try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + f)) {
                    b.data.put(f, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
                }
            }
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public void stop() {
        server.stop(0);
    }

    /** Replaces one data file's content for later requests. */
    public void put(String file, String json) {
        data.put(file, JsonParser.parseString(json));
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int i = pair.indexOf('=');
                    String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                    if (!v.isEmpty()) {
                        q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), v);
                    }
                }
            }
            JsonElement body = answer(ex.getRequestURI().getPath(), q);
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private JsonElement answer(String path, Map<String, String> q) throws IOException {
        int page = page(q.get("page"));
        String kw = q.get("keywords");
        switch (path) {
            case "/initDatas":
                return data.get("init.json");
            case "/getCate": {
                String cate = q.getOrDefault("cate", "all");
                return withHeaders(cate, sort(filter(list("goods.json"), g -> "all".equals(cate) || cate.equals(str(g, "category"))), q.get("sort")), page);
            }
            case "/section": {
                String s = String.valueOf(q.get("section"));
                double hi = "jiu".equals(s) ? 9.9 : "shijiu".equals(s) ? 19.9 : "erjiu".equals(s) ? 29.9 : -1;
                double lo = "shijiu".equals(s) ? 9.9 : "erjiu".equals(s) ? 19.9 : -1;
                return withHeaders(s, sort(filter(list("goods.json"), g -> num(g, "nowprice") > lo && num(g, "nowprice") <= hi), q.get("sort")), page);
            }
            case "/ajaxSouContent": {
                String cate = q.getOrDefault("cate", "all");
                List<JsonObject> found = filter(match(list("goods.json"), kw), g -> "all".equals(cate) || cate.equals(str(g, "category")));
                return items(sort(found, q.get("sort")), page, 41);
            }
            case "/ajaxAliSo":
                return items(match(list("ali.json"), kw), page, 20);
            case "/ajaxHaoQuan": {
                List<JsonObject> found = filter(match(all(), kw), g -> num(g, "coupon_price") > 0);
                found.sort(Comparator.comparingDouble((JsonObject g) -> -num(g, "coupon_price")));
                return items(found, page, 20);
            }
            case "/high":
                return high(q.get("tid"), q.get("activity"));
            case "/dajiaSou":
                return result("datas", data.get("hot.json"));
            case "/suggestion":
                return suggestion(q.get("word"));
            case "/user":
                return result("result", data.get("user.json"));
            default:
                return null;
        }
    }

    private JsonObject withHeaders(String name, List<JsonObject> goods, int page) {
        JsonObject headers = data.get("headers.json").getAsJsonObject();
        JsonObject res = headers.getAsJsonObject(headers.has(name) ? name : "default").deepCopy();
        JsonObject box = new JsonObject();
        box.add("datas", items(goods, page, 20).get("datas"));
        res.add("items", box);
        return res;
    }

    /** One page of goods as {"code":1,"datas":[...]}, each in the fields both item parsers read. */
    private JsonObject items(List<JsonObject> goods, int page, int size) {
        JsonArray arr = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(goods.size(), page * size); i++) {
            JsonObject g = goods.get(i);
            JsonObject it = new JsonObject();
            it.addProperty("id", str(g, "tid"));
            for (String f : new String[]{"img_url", "pc_click_url", "type", "title", "tid", "volume", "yprice", "nowprice", "coupon_price", "rate"}) {
                it.add(f, g.get(f));
            }
            it.addProperty("price", Math.round((num(g, "nowprice") + num(g, "coupon_price")) * 100) / 100.0);
            arr.add(it);
        }
        return result("datas", arr);
    }

    private JsonObject high(String tid, String activity) throws IOException {
        for (JsonObject g : all()) {
            if (str(g, "tid").equals(tid)) {
                int coupon = g.get("coupon_price").getAsInt();
                String url = str(g, "coupon_url");
                if (activity != null) {
                    url += (url.contains("?") ? "&" : "?") + "activityId=" + URLEncoder.encode(activity, "UTF-8");
                }
                JsonObject d = new JsonObject();
                d.addProperty("item_id", tid);
                d.addProperty("coupon_info", coupon > 0 ? "满" + (int) (num(g, "nowprice") + coupon) + "元减" + coupon + "元" : "");
                d.addProperty("category_id", str(g, "category"));
                d.addProperty("coupon_click_url", url);
                d.addProperty("coupon_end_time", LocalDate.parse(str(g, "date")).plusDays(30).toString());
                d.addProperty("coupon_start_time", str(g, "date"));
                d.addProperty("max_commission_rate", str(g, "rate"));
                d.add("coupon_total_count", g.get("coupon_total"));
                d.add("coupon_remain_count", g.get("coupon_remain"));
                d.addProperty("coupon_type", coupon > 0 ? 1 : 0);
                return result("datas", d);
            }
        }
        JsonObject none = result("datas", JsonNull.INSTANCE);
        none.addProperty("code", 0);
        return none;
    }

    /** Hot words first, then titles of both lists, that contain the word; at most 10, no repeats. */
    private JsonObject suggestion(String word) {
        Set<String> found = new LinkedHashSet<>();
        // The app escapes regex characters with a backslash; drop it before matching.
        String w = word == null ? "" : word.replaceAll("\\\\(.)", "$1").trim().toLowerCase(Locale.ROOT);
        if (!w.isEmpty()) {
            data.get("hot.json").getAsJsonArray().forEach(h -> found.add(str(h.getAsJsonObject(), "name")));
            all().forEach(g -> found.add(str(g, "title")));
            found.removeIf(s -> !s.toLowerCase(Locale.ROOT).contains(w));
        }
        JsonArray arr = new JsonArray();
        found.stream().limit(10).forEach(arr::add);
        return result("datas", arr);
    }

    /** Goods whose title contains every whitespace-separated part of the keywords, ignoring case. */
    private static List<JsonObject> match(List<JsonObject> goods, String keywords) {
        String[] parts = keywords == null ? new String[0] : keywords.trim().toLowerCase(Locale.ROOT).split("\\s+");
        return filter(goods, g -> Arrays.stream(parts).allMatch(str(g, "title").toLowerCase(Locale.ROOT)::contains));
    }

    private static List<JsonObject> filter(List<JsonObject> goods, Predicate<JsonObject> p) {
        return goods.stream().filter(p).collect(Collectors.toList());
    }

    /** sale: lowest nowprice/yprice first; hot: most sold; new: latest date; price: cheapest; else file order. */
    private static List<JsonObject> sort(List<JsonObject> goods, String sort) {
        Comparator<JsonObject> c = "sale".equals(sort) ? Comparator.comparingDouble(g -> num(g, "nowprice") / num(g, "yprice"))
                : "hot".equals(sort) ? Comparator.comparingDouble(g -> -num(g, "volume"))
                : "new".equals(sort) ? Comparator.comparing((JsonObject g) -> str(g, "date")).reversed()
                : "price".equals(sort) ? Comparator.comparingDouble(g -> num(g, "nowprice")) : null;
        if (c != null) {
            goods.sort(c);
        }
        return goods;
    }

    private List<JsonObject> list(String file) {
        List<JsonObject> l = new ArrayList<>();
        data.get(file).getAsJsonArray().forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    private List<JsonObject> all() {
        List<JsonObject> l = list("goods.json");
        l.addAll(list("ali.json"));
        return l;
    }

    private static JsonObject result(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.add(key, value);
        return o;
    }

    private static int page(String p) {
        try {
            return Math.max(1, Integer.parseInt(p));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static double num(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }
}
