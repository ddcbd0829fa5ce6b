/*
 * Stand-in: replaces the deals web API that the app calls (home floors, product search, waterfall
 * and featured lists, promotions, product details, update, config, push) and its image host.
 * Every answer is computed from the request and the data files in stubs/server/data (override the
 * folder with -Dstubserver.data=DIR). Absolute URLs are built from the request's Host header.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DealsServer implements HttpHandler {
    /** Page size of /api/waterfall, /api/featured and /api/promotion (the app sends no size). */
    static final int LIST_PAGE_SIZE = 10;

    private final ObjectMapper mapper = new ObjectMapper();
    private final File dataDir;
    private final List<JsonNode> products = new ArrayList<JsonNode>();
    private final Map<String, JsonNode> productsById = new HashMap<String, JsonNode>();
    private final JsonNode categories;
    private final JsonNode home;
    private final JsonNode misc;
    private final List<String> colours = new ArrayList<String>();
    private HttpServer server;
    private ExecutorService executor;

    private DealsServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        for (JsonNode p : mapper.readTree(new File(dataDir, "products.json")).get("products")) {
            products.add(p);
            productsById.put(p.get("id").asText(), p);
        }
        categories = mapper.readTree(new File(dataDir, "categories.json")).get("result");
        home = mapper.readTree(new File(dataDir, "home.json"));
        misc = mapper.readTree(new File(dataDir, "misc.json"));
        String[] images = new File(dataDir, "img").list();
        for (String name : images == null ? new String[0] : images) {
            if (name.endsWith(".png") && !name.startsWith("banner")) {
                colours.add(name.substring(0, name.length() - 4));
            }
        }
        Collections.sort(colours);
    }

    /** Starts a server on the port (0 picks a free one), reading stubs/server/data. */
    public static DealsServer start(int port) throws IOException {
        DealsServer s = new DealsServer(new File(System.getProperty("stubserver.data", "stubs/server/data")));
        s.server = HttpServer.create(new InetSocketAddress(port), 0);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s);
        s.server.start();
        return s;
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        DealsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("DealsServer listening on http://localhost:" + s.getPort() + " (data: "
                + s.dataDir.getAbsolutePath() + ")");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = params(ex);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null || host.isEmpty() ? "localhost:" + getPort() : host);
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") && path.matches("/img/[A-Za-z0-9_-]+\\.png")) {
                File f = new File(new File(dataDir, "img"), path.substring(5));
                if (f.isFile()) {
                    send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
                } else {
                    error(ex, 404, "no image " + path);
                }
                return;
            }
            if (path.equals("/app")) {
                send(ex, 200, "text/html; charset=utf-8", appPage(p.get("productId")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonNode answer = null;
            String missing = "not found: " + path;
            switch (path) {
                case "/api/home": answer = home(p, base); break;
                case "/api/products": answer = search(p, base); break;
                case "/api/waterfall": answer = featured(p, base, true); break;
                case "/api/featured": answer = featured(p, base, false); break;
                case "/api/promotion": answer = promotion(p, base); break;
                case "/api/product":
                    if (empty(p.get("productId"))) {
                        error(ex, 400, "productId is required");
                        return;
                    }
                    answer = detail(p, base);
                    missing = "no product " + p.get("productId");
                    break;
                case "/api/update":
                    JsonNode u = misc.get("update");
                    answer = mapper.createObjectNode().set("updateInfo", mapper.createObjectNode()
                            .put("versionCode", u.get("versionCode").asInt())
                            .put("updateContent", u.get("updateContent").asText())
                            .put("downloadUrl", base + u.get("download").asText()));
                    break;
                case "/api/config":
                    ArrayNode config = mapper.createArrayNode();
                    for (JsonNode c : misc.get("config")) {
                        config.addObject().put("name", c.get("name").asText())
                                .put("value", c.get("value").asText().replace("{base}", base));
                    }
                    answer = mapper.createObjectNode().set("configInfos", config);
                    break;
                case "/api/push":
                    ArrayNode push = mapper.createArrayNode();
                    for (JsonNode m : misc.get("push")) {
                        push.addObject().put("id", m.get("id").asText()).put("type", m.get("type").asText())
                                .put("subject", m.get("subject").asText()).put("detail", m.get("detail").asText())
                                .put("targetUrl", link(m.get("link").asText(), base));
                    }
                    answer = mapper.createObjectNode().set("pushInfos", push);
                    break;
                default:
            }
            if (answer == null) {
                error(ex, 404, missing);
            } else {
                send(ex, 200, "application/json; charset=utf-8", mapper.writeValueAsBytes(answer));
            }
        } catch (Exception e) {
            e.printStackTrace();
            error(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** Home floors of the data page named by "page" (default "home"); null for an unknown page. */
    private JsonNode home(Map<String, String> p, String base) {
        JsonNode page = home.get(empty(p.get("page")) ? "home" : p.get("page"));
        if (page == null) {
            return null;
        }
        String cur = p.get("localCurrency");
        ArrayNode floors = mapper.createArrayNode();
        for (JsonNode f : page) {
            String viewType = f.get("viewType").asText();
            if (viewType.equals("p_w")) {
                // one product card per floor: sale price as title, discount as subtitle
                for (JsonNode id : f.get("products")) {
                    ObjectNode prod = product(productsById.get(id.asText()), base, cur);
                    ObjectNode floor = floors.addObject().put("viewType", "p_w").put("title", "");
                    floor.putArray("floorDetails").add(detailNode("native", prod.get("salePrice").asText(),
                            prod.get("discount").asText(), prod.get("imageUrl").asText(), productLink(prod)));
                }
                continue;
            }
            ObjectNode floor = floors.addObject().put("viewType", viewType).put("title", f.path("title").asText(""));
            ArrayNode details = floor.putArray("floorDetails");
            for (JsonNode d : f.path("details")) {
                String target = link(d.get("link").asText(), base);
                details.add(detailNode(target.startsWith("http") ? "web" : "native", d.get("title").asText(),
                        d.path("subTitle").asText(""), d.has("img") ? image(base, d.get("img").asText()) : "", target));
            }
            for (JsonNode id : f.path("products")) {
                ObjectNode prod = product(productsById.get(id.asText()), base, cur);
                details.add(detailNode("native", prod.get("productTitle").asText(), prod.get("discount").asText(),
                        prod.get("imageUrl").asText(), productLink(prod)));
            }
            for (JsonNode id : f.path("categories")) {
                List<JsonNode> inCat = filter(null, id.asText(), null, null);
                details.add(detailNode("native", categoryName(id.asText()), inCat.size() + " deals",
                        inCat.isEmpty() ? "" : image(base, inCat.get(0).get("img").asText()),
                        link("category|" + id.asText(), base)));
            }
        }
        return mapper.createObjectNode().set("floors", floors);
    }

    /** /api/products: keywords, categoryId, originalPriceFrom/To, sort, pageNo (1-based), pageSize. */
    private JsonNode search(Map<String, String> p, String base) {
        List<JsonNode> found = filter(p.get("keywords"), p.get("categoryId"),
                number(p.get("originalPriceFrom")), number(p.get("originalPriceTo")));
        String sort = p.get("sort") == null ? "" : p.get("sort");
        if (sort.equals("orignalPriceUp")) {
            Collections.sort(found, by("price", false));
        } else if (sort.equals("orignalPriceDown")) {
            Collections.sort(found, by("price", true));
        } else if (sort.equals("sellerRateDown")) {
            Collections.sort(found, by("sellerRate", true));
        } else if (sort.equals("commissionRateDown")) {
            Collections.sort(found, by("commissionRate", true));
        }
        int size = Math.min(100, intParam(p.get("pageSize"), 20));
        return listResult(found, intParam(p.get("pageNo"), 1), size, base, p.get("localCurrency"), false);
    }

    /**
     * /api/waterfall and /api/featured: pageNum (1-based), promotionType ("featured" keeps the
     * featured products only), localCurrency. The waterfall lists the best sellers first.
     */
    private JsonNode featured(Map<String, String> p, String base, boolean waterfall) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode d : products) {
            if (!"featured".equals(p.get("promotionType")) || d.path("featured").asBoolean()) {
                list.add(d);
            }
        }
        if (waterfall) {
            Collections.sort(list, by("volume", true));
        }
        return listResult(list, intParam(p.get("pageNum"), 1), LIST_PAGE_SIZE, base, p.get("localCurrency"), true);
    }

    /**
     * /api/promotion: promotionId picks the products with at least the promotion's discount (an
     * unknown or absent id: all products), page (1-based), localCurrency. The app sends a random
     * categoryId with every page; it is not a filter, so that the pages fit together.
     */
    private JsonNode promotion(Map<String, String> p, String base) {
        JsonNode promo = misc.get("promotions").get(p.get("promotionId") == null ? "" : p.get("promotionId"));
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode d : products) {
            if (promo == null || discount(d) >= promo.get("minDiscount").asInt()) {
                list.add(d);
            }
        }
        return listResult(list, intParam(p.get("page"), 1), LIST_PAGE_SIZE, base, p.get("localCurrency"), false);
    }

    /** /api/product: {"result": detail} for productId; null (404) for an unknown id. */
    private JsonNode detail(Map<String, String> p, String base) {
        JsonNode d = productsById.get(p.get("productId"));
        if (d == null) {
            return null;
        }
        ObjectNode prod = product(d, base, p.get("localCurrency"));
        int i = Math.max(0, colours.indexOf(d.get("img").asText()));
        StringBuilder all = new StringBuilder(prod.get("imageUrl").asText());
        for (int k = 1; k <= 2 && colours.size() > 1; k++) {
            all.append(',').append(image(base, colours.get((i + k * 3) % colours.size())));
        }
        prod.put("allImageUrls", all.toString());
        return mapper.createObjectNode().set("result", prod);
    }

    /**
     * One page of products: {"result":{"totalResults":n,"products":[..]}}, or with nested
     * {"result":{"result":{..}}} for the featured lists. A page past the end gives "result": null,
     * which the app reads as "no more".
     */
    private JsonNode listResult(List<JsonNode> all, int page, int size, String base, String cur, boolean nested) {
        ObjectNode root = mapper.createObjectNode();
        int from = (Math.max(1, page) - 1) * size;
        if (from >= all.size()) {
            root.putNull("result");
            root.put("totalResults", all.size());
            return root;
        }
        ObjectNode res = mapper.createObjectNode();
        res.put("totalResults", all.size());
        ArrayNode list = res.putArray("products");
        for (JsonNode d : all.subList(from, Math.min(all.size(), from + size))) {
            list.add(product(d, base, cur));
        }
        root.set("result", nested ? mapper.createObjectNode().set("result", res) : res);
        return root;
    }

    /** Products of the category (empty: all) in the price range whose title words start with every keyword. */
    private List<JsonNode> filter(String keywords, String categoryId, Double from, Double to) {
        String[] words = words(keywords);
        List<JsonNode> found = new ArrayList<JsonNode>();
        for (JsonNode d : products) {
            boolean ok = empty(categoryId) || categoryId.equals(d.get("cat").asText());
            String[] title = words(d.get("title").asText());
            for (String w : words) {
                boolean hit = false;
                for (String t : title) {
                    hit |= t.startsWith(w);
                }
                ok &= hit;
            }
            double price = d.get("price").asDouble();
            if (ok && (from == null || price >= from) && (to == null || price <= to)) {
                found.add(d);
            }
        }
        return found;
    }

    private static String[] words(String text) {
        String s = text == null ? "" : text.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", " ").trim();
        return s.isEmpty() ? new String[0] : s.split(" ");
    }

    /** A product as the app's Product / ProductDetailInfo reads it, prices in the currency. */
    private ObjectNode product(JsonNode d, String base, String currency) {
        JsonNode cur = misc.get("currencies").get(empty(currency) ? "USD" : currency);
        if (cur == null) {
            cur = misc.get("currencies").get("USD");
        }
        String id = d.get("id").asText();
        ObjectNode o = mapper.createObjectNode();
        o.put("productId", id);
        o.put("productTitle", d.get("title").asText());
        o.put("productUrl", base + "/app?productId=" + id);
        o.put("imageUrl", image(base, d.get("img").asText()));
        o.put("originalPrice", money(d.get("price").asDouble(), cur));
        o.put("salePrice", money(d.get("sale").asDouble(), cur));
        o.put("discount", discount(d) + "%");
        o.put("packageType", d.get("pkg").asText());
        o.put("lotNum", "1");
        o.put("volume", d.get("volume").asText());
        o.put("sellerRate", d.get("sellerRate").asText() + "%");
        o.put("commissionRate", d.get("commissionRate").asText() + "%");
        o.put("categoryId", d.get("cat").asText());
        return o;
    }

    /** Turns a data link "kind|arg|arg" into the in-app (superdeals://app/..) or web URL. */
    private String link(String spec, String base) {
        String[] a = spec.split("\\|", -1);
        String kind = a[0];
        if (kind.equals("search")) {
            return "superdeals://app/search?keyword=" + enc(a[1]);
        } else if (kind.equals("product")) {
            return productLink(product(productsById.get(a[1]), base, null));
        } else if (kind.equals("floor")) {
            return "superdeals://app/floor?title=" + enc(a[2]) + "&api=" + enc(base + "/api/home?page=" + enc(a[1]));
        } else if (kind.equals("random")) {
            return "superdeals://app/random?title=" + enc(a[1]) + "&api=" + enc(base + "/api/promotion")
                    + "&promotionId=" + enc(a[2]);
        } else if (kind.equals("featured")) {
            return "superdeals://app/random?title=" + enc(a[1]) + "&promotionType=featured";
        } else if (kind.equals("category")) {
            return "superdeals://app/category?to=" + enc(a[1]);
        } else if (kind.equals("qrscan")) {
            return "superdeals://app/qrscan";
        } else if (kind.equals("view")) {
            return "superdeals://app/view?url=" + enc(base + a[1]);
        } else if (kind.equals("web")) {
            return base + a[1];
        }
        throw new IllegalArgumentException("unknown link " + spec);
    }

    private static String productLink(JsonNode prod) {
        return "superdeals://app/product?productId=" + enc(prod.get("productId").asText())
                + "&productTitle=" + enc(prod.get("productTitle").asText())
                + "&productImage=" + enc(prod.get("imageUrl").asText());
    }

    private ObjectNode detailNode(String actionType, String title, String subTitle, String imageUrl, String target) {
        return mapper.createObjectNode().put("actionType", actionType).put("title", title)
                .put("subTitle", subTitle).put("imageUrl", imageUrl).put("targetUrl", target);
    }

    private String appPage(String productId) {
        JsonNode d = productId == null ? null : productsById.get(productId);
        String body = d == null
                ? "<h1>SuperDeals partner app</h1><p>" + products.size() + " deals in " + categories.size()
                + " categories.</p>"
                : "<h1>" + html(d.get("title").asText()) + "</h1><p>US $" + d.get("sale").asText()
                + " (was US $" + d.get("price").asText() + ")</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>SuperDeals</title></head><body>"
                + body + "</body></html>";
    }

    private String categoryName(String id) {
        for (JsonNode c : categories) {
            if (c.get("categoryId").asText().equals(id)) {
                return c.get("categoryName").asText();
            }
        }
        return id;
    }

    private static int discount(JsonNode d) {
        return (int) Math.round((1 - d.get("sale").asDouble() / d.get("price").asDouble()) * 100);
    }

    private static String money(double usd, JsonNode cur) {
        return cur.get("symbol").asText() + String.format(Locale.US, "%.2f", usd * cur.get("rate").asDouble());
    }

    private static String image(String base, String name) { return base + "/img/" + name + ".png"; }

    private static Comparator<JsonNode> by(final String field, final boolean descending) {
        return new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                int c = Double.compare(a.get(field).asDouble(), b.get(field).asDouble());
                return descending ? -c : c;
            }
        };
    }

    private static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    private static Double number(String s) {
        try {
            return empty(s) ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int intParam(String s, int fallback) {
        Double d = number(s);
        return d == null || d < 1 ? fallback : d.intValue();
    }

    private static String html(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Query-string parameters, then form-body parameters (which win). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(out.toByteArray(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!key.isEmpty()) {
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private void error(HttpExchange ex, int status, String message) throws IOException {
        ObjectNode o = mapper.createObjectNode().put("error", message).put("status", status);
        send(ex, status, "application/json; charset=utf-8", mapper.writeValueAsBytes(o));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
