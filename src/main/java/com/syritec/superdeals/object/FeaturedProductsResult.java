/*
 * Three nested holders mirror the nesting of the JSON, so a missing level is null and callers
 * check each level before reading products.
 */
package com.syritec.superdeals.object;

import java.util.List;

/**
 * Answer of the waterfall and featured product APIs: the products sit at result.result.products.
 */
public class FeaturedProductsResult {
    public Result result;

    public FeaturedProductsResult() {
    }

    /**
     * Middle level; its result is the page that holds the product list.
     */
    public static class Result {
        public Page result;

        public Result() {
        }
    }

    public static class Page {
        public List<Product> products;

        public Page() {
        }
    }
}
