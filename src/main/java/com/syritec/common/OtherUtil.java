/*
 * Splits the query of a URI into name-value pairs in a map that keeps their order. Each name and
 * value is decoded by a helper that falls back to the raw text on a malformed escape.
 */
package com.syritec.common;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class OtherUtil {

    /**
     * The query parameters of a URI, in their order, names and values URL-decoded. A URI without a
     * query gives an empty map; a parameter without "=" gets an empty value.
     */
    public static Map<String, String> getParams(String uri) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (uri == null) {
            return params;
        }
        int start = uri.indexOf('?');
        if (start < 0) {
            return params;
        }
        String query = uri.substring(start + 1);
        // Any fragment after the query is cut off, so "a?x=1#top" gives x="1", not "1#top".
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            // Empty pieces, as from "a=1&&b=2" or a trailing "&", are skipped.
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // A repeated name keeps its first position but takes the last value, because put
            // replaces the value.
            params.put(decode(name), decode(value));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
