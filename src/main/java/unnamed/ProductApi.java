/*
 * Lazily created singleton that turns each product call into a PojoRequest typed to its result
 * class. It enqueues the request on the app-wide queue with a method-specific tag and this
 * object's tag list. Each method uses GET when params is null and POST otherwise, and results
 * reach the caller only through the listeners passed in. Unlike HomeDataRequester, no method
 * catches exceptions, so a failure while building or enqueuing goes to the caller.
 */
package unnamed;

import com.android.volley.Response;
import com.syritec.superdeals.SuperDealApp;
import com.syritec.superdeals.object.FeaturedProductsResult;
import com.syritec.superdeals.object.GetPromotionResult;
import com.syritec.superdeals.object.ListProductsResult;
import com.syritec.superdeals.object.ProductDetailResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * all products related api
 */
public class ProductApi {
    private static ProductApi instance;
    private List<String> requestTags = new ArrayList<String>();
    private Random random = new Random(System.currentTimeMillis());

    /**
     * First call creates the instance; later calls return the same one, with its shared tag list.
     */
    public static ProductApi getInstance() {
        if (instance == null) {
            instance = new ProductApi();
        }
        return instance;
    }

    public void getProduct(String url, Map<String, String> params, Response.Listener<ProductDetailResult> responseListener, Response.ErrorListener errorListener) {
        PojoRequest<ProductDetailResult> jsonObjectRequest = new PojoRequest<>(url, params, responseListener, errorListener, ProductDetailResult.class);
        SuperDealApp.getInstance().addToRequestQueue(jsonObjectRequest, "getProduct", requestTags);
    }

    /**
     * Same flow as getProduct, but the body is mapped to GetPromotionResult.
     */
    public void getPromotion(String url, Map<String, String> params, Response.Listener<GetPromotionResult> responseListener, Response.ErrorListener errorListener) {
        PojoRequest<GetPromotionResult> jsonObjectRequest = new PojoRequest<>(url, params, responseListener, errorListener, GetPromotionResult.class);
        SuperDealApp.getInstance().addToRequestQueue(jsonObjectRequest, "getPromotion", requestTags);
    }

    /**
     * Same flow again, with the body mapped to ListProductsResult.
     */
    public void getPromotionProducts(String url, Map<String, String> params, Response.Listener<ListProductsResult> responseListener, Response.ErrorListener errorListener) {
        PojoRequest<ListProductsResult> jsonObjectRequest = new PojoRequest<>(url, params, responseListener, errorListener, ListProductsResult.class);
        SuperDealApp.getInstance().addToRequestQueue(jsonObjectRequest, "getPromotionProducts", requestTags);
    }

    /**
     * getWaterFallProducts and getFeatureProducts both map to FeaturedProductsResult and differ
     * only in the tag used on the queue.
     */
    public void getWaterFallProducts(String url, Map<String, String> params, Response.Listener<FeaturedProductsResult> responseListener, Response.ErrorListener errorListener) {
        PojoRequest<FeaturedProductsResult> jsonObjectRequest = new PojoRequest<>(url, params, responseListener, errorListener, FeaturedProductsResult.class);
        SuperDealApp.getInstance().addToRequestQueue(jsonObjectRequest, "getWaterFallProducts", requestTags);
    }

    public void getFeatureProducts(String url, Map<String, String> params, Response.Listener<FeaturedProductsResult> responseListener, Response.ErrorListener errorListener) {
        PojoRequest<FeaturedProductsResult> jsonObjectRequest = new PojoRequest<>(url, params, responseListener, errorListener, FeaturedProductsResult.class);
        SuperDealApp.getInstance().addToRequestQueue(jsonObjectRequest, "getFeatureProducts", requestTags);
    }
}
