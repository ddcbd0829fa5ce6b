/*
 * Lazily created singleton that sends a product search as a PojoRequest mapped to
 * ListProductsResult on the app-wide queue, tagged productSearch.
 */
package unnamed;

import com.android.volley.Response;
import com.syritec.superdeals.SuperDealApp;
import com.syritec.superdeals.object.ListProductsResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * search products by keyword
 */
public class SearchApi {
    private static SearchApi instance;
    private List<String> requestTags = new ArrayList<String>();

    public static SearchApi getInstance() {
        if (instance == null) {
            instance = new SearchApi();
        }
        return instance;
    }

    /**
     * Despite the name postParams, a null map makes the request a GET; any map, even an empty one,
     * makes it a POST.
     */
    public void productSearch(String url, Map<String, String> postParams, Response.Listener<ListProductsResult> responseListener, Response.ErrorListener errorListener) {
        PojoRequest<ListProductsResult> jsonObjectRequest = new PojoRequest<>(url, postParams, responseListener, errorListener, ListProductsResult.class);
        SuperDealApp.getInstance().addToRequestQueue(jsonObjectRequest, "productSearch", requestTags);
    }

}
