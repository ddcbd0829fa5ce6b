/*
 * Jackson-mapped model of a product detail answer: the outer object wraps one ProductDetailInfo in
 * result, and the same inner class also carries wishlist rows, where id is filled locally. Image
 * URLs arrive as one comma-separated string. getAllImageUrls splits it, and getSuperDealsUrl uses
 * the first URL to build the product link.
 */
package com.syritec.superdeals.object;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the product detail API; also the wishlist entries.
 */
public class ProductDetailResult {
    public ProductDetailInfo result;

    public ProductDetailResult() {
    }

    public static class ProductDetailInfo {
        /** Row id in the wishlist table; not sent by the server. */
        public String id;
        public String productId;
        public String productTitle;
        public String productUrl;
        public String salePrice;
        public String originalPrice;
        public String packageType;
        public String imageUrl;
        /**
         * Image URLs separated by ','; see {@link #getAllImageUrls()}. Marked as the JSON property
         * so that the ignored list getter of the same name does not hide it.
         */
        @JsonProperty("allImageUrls")
        public String allImageUrls;

        public ProductDetailInfo() {
        }

        /** The URLs of allImageUrls in order, without empty entries; empty when there are none. */
        @JsonIgnore
        public List<String> getAllImageUrls() {
            List<String> urls = new ArrayList<String>();
            if (allImageUrls != null) {
                // For example "a.jpg, ,b.jpg," gives [a.jpg, b.jpg]: split drops the trailing
                // empty piece, and the blank middle piece fails the trim check.
                for (String url : allImageUrls.split(",")) {
                    if (url.trim().length() > 0) {
                        urls.add(url.trim());
                    }
                }
            }
            return urls;
        }

        /** The in-app product link, with the first image (or imageUrl when there is none). */
        @JsonIgnore
        public String getSuperDealsUrl() {
            List<String> urls = getAllImageUrls();
            // Falls back to imageUrl when allImageUrls is null or holds only blanks.
            return Product.productUrl(productId, productTitle, urls.isEmpty() ? imageUrl : urls.get(0));
        }
    }
}
