/*
 * Checks the stub deals server's product search over real HTTP. One DealsServer is started on a
 * free port before all tests and stopped after them. search() posts a form-encoded body to
 * /api/products and unwraps the JSON result into product nodes. The tests pin down keyword
 * matching, the category and price filters, the four sorts and paging, including the null result
 * that marks the end.
 */
package com.syritec.superdeals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.DealsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The deals server's search rules, over HTTP as SearchActivity sends them (a POST form). */
public class SearchServerTest {
    private static DealsServer server;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the server pick a free port, which is read back through getPort().
        server = DealsServer.start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** The products of one answer; null when the answer's result is null ("no more"). */
    private static List<JsonNode> search(String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            // Pairs alternate name and value, and only values are URL-encoded; the first pair gets
            // no ampersand, so ("keywords", "wireless CH") gives keywords=wireless+CH.
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + "/api/products").openConnection();
        // setDoOutput together with writing the body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        JsonNode result = new ObjectMapper().readTree(c.getInputStream()).get("result");
        // A null result returns null rather than an empty list, so callers that call size() or
        // field() on the answer expect at least one match.
        if (result.isNull()) {
            return null;
        }
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode p : result.get("products")) {
            out.add(p);
        }
        return out;
    }

    private static List<String> field(List<JsonNode> products, String name) {
        List<String> out = new ArrayList<>();
        for (JsonNode p : products) {
            out.add(p.get(name).asText());
        }
        return out;
    }

    @Test
    public void keywordsMatchTheStartOfTitleWordsAndAllMustMatch() throws Exception {
        assertEquals(Arrays.asList("Wireless Charger Pad", "Wireless Earbuds with Charging Case"),
                field(search("keywords", "wireless CH"), "productTitle"));
        // "atch" sits inside "Watch" but begins no word, so nothing matches.
        assertEquals(null, search("keywords", "atch"));
    }

    @Test
    public void categoryAndInclusivePriceRangeFilter() throws Exception {
        List<JsonNode> found = search("keywords", "", "categoryId", "509", "originalPriceFrom", "19.49", "originalPriceTo", "35.89");
        assertEquals(Arrays.asList("1015", "1017", "1018"), field(found, "productId"));
        // Empty price bounds apply no limit, so this counts every product in the category.
        assertEquals(7, search("categoryId", "509", "originalPriceFrom", "", "originalPriceTo", "").size());
    }

    @Test
    public void eachSortOrdersByItsField() throws Exception {
        String[][] sorts = {{"orignalPriceUp", "originalPrice"}, {"orignalPriceDown", "originalPrice"},
                {"sellerRateDown", "sellerRate"}, {"commissionRateDown", "commissionRate"}};
        for (String[] sort : sorts) {
            List<String> values = field(search("categoryId", "36", "sort", sort[0]), sort[1]);
            for (int i = 1; i < 6; i++) {
                // Prices are stripped of non-numeric characters before comparing; across the first
                // six items, Up sorts must never fall and Down sorts must never rise.
                double step = Double.parseDouble(values.get(i).replaceAll("[^0-9.]", ""))
                        - Double.parseDouble(values.get(i - 1).replaceAll("[^0-9.]", ""));
                assertTrue(sort[0] + " " + values, sort[0].endsWith("Up") ? step >= 0 : step <= 0);
            }
        }
        // An empty sort is expected to keep ascending product ids.
        assertEquals(Arrays.asList("1033", "1034", "1035", "1036", "1037", "1038"),
                field(search("categoryId", "36", "sort", ""), "productId"));
    }

    @Test
    public void pagesSplitTheResultsAndEndWithANullResult() throws Exception {
        List<String> all = new ArrayList<>();
        // 64 products at 20 per page give three full pages and a last page of 4.
        int[] sizes = {20, 20, 20, 4};
        for (int page = 1; page <= 4; page++) {
            List<JsonNode> found = search("keywords", "", "pageNo", "" + page, "pageSize", "20", "sort", "orignalPriceUp");
            assertEquals(sizes[page - 1], found.size());
            all.addAll(field(found, "productId"));
        }
        assertEquals(64, new HashSet<>(all).size());
        // The pages joined in order equal one 64-item page, so paging neither drops nor repeats
        // products under the same sort.
        assertEquals(field(search("pageSize", "64", "sort", "orignalPriceUp"), "productId"), all);
        assertEquals(null, search("keywords", "", "pageNo", "5", "pageSize", "20"));
        // With a page size of 1, page 3 holds only the third watch.
        assertEquals(Arrays.asList("1036"), field(search("keywords", "watch", "pageNo", "3", "pageSize", "1"), "productId"));
    }
}
