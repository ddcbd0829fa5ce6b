/*
 * A Jackson-mapped product with plain public fields, except imageUrl, which goes through a getter
 * and a setter. getSuperDealsUrl builds the in-app link from the id, title and image, and is
 * marked to be ignored by Jackson, so it is never written or read as a property.
 */
package com.syritec.superdeals.object;

import com.fasterxml.jackson.annotation.JsonIgnore;

import unnamed.UrlRouter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One product of a product list (search, category, promotion, waterfall) or of the history table.
 */
public class Product {
    /** Row id in the history table; not sent by the server. */
    public String id;
    public String productId;
    public String productTitle;
    public String productUrl;
    public String salePrice;
    public String originalPrice;
    public String discount;
    public String packageType;
    /** Sales volume, all digits. */
    public String volume;

    /**
     * Private, so Jackson maps it as "imageUrl" through getImageUrl and setImageUrl.
     */
    private String imageUrl;

    public Product() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The in-app link that opens this product, e.g.
     * superdeals://app/product?productId=1&productTitle=..&productImage=..
     */
    @JsonIgnore
    public String getSuperDealsUrl() {
        return productUrl(productId, productTitle, imageUrl);
    }

    /**
     * Package-private, so other classes in this package can build the same link from separate
     * values; a null value becomes an empty parameter, for example a null title gives
     * "productTitle=".
     */
    static String productUrl(String productId, String productTitle, String productImage) {
        return UrlRouter.scheme + UrlRouter.productPath
                + "?productId=" + encode(productId)
                + "&productTitle=" + encode(productTitle)
                + "&productImage=" + encode(productImage);
    }

    /**
     * For example, "a&b c" is encoded to "a%26b+c" and then becomes "a%26b%20c".
     */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // %20 rather than "+" for spaces, which every query decoder reads as a space
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime supports UTF-8, so this branch is not reached.
            throw new IllegalStateException(e);
        }
    }
}
