/*
 * Two levels, result and then products; a level missing from the JSON stays null.
 */
package com.syritec.superdeals.object;

import java.util.List;

/**
 * Answer of the product search and promotion product APIs.
 */
public class ListProductsResult {
    public Result result;

    public ListProductsResult() {
    }

    public static class Result {
        public List<Product> products;

        public Result() {
        }
    }
}
