/*
 * Lazily created singleton that builds PojoRequests for push data and for config data. It puts
 * them on the app-wide queue with a per-method tag and this object's tag list. Null params give a
 * GET and any other map a POST, and results or errors come back only through the passed listeners.
 */
package unnamed;

import com.android.volley.Response;
import com.syritec.superdeals.SuperDealApp;
import com.syritec.superdeals.object.ConfigInfo;
import com.syritec.superdeals.object.PushResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * push and config api
 */
public class PushConfigApi {
    private static PushConfigApi instance;
    private List<String> requestTags = new ArrayList<String>();

    public static PushConfigApi getInstance() {
        if (instance == null) {
            instance = new PushConfigApi();
        }
        return instance;
    }

    public void getPushInfo(String url, Map<String, String> params, Response.Listener<PushResult> responseListener, Response.ErrorListener errorListener) {
        PojoRequest<PushResult> jsonObjectRequest = new PojoRequest<>(url, params, responseListener, errorListener, PushResult.class);
        SuperDealApp.getInstance().addToRequestQueue(jsonObjectRequest, "getPushInfo", requestTags);
    }

    /**
     * Response body is mapped to ConfigInfo, where getPushInfo maps to PushResult.
     */
    public void getConfigInfo(String url, Map<String, String> params, Response.Listener<ConfigInfo> responseListener, Response.ErrorListener errorListener) {
        PojoRequest<ConfigInfo> jsonObjectRequest = new PojoRequest<>(url, params, responseListener, errorListener, ConfigInfo.class);
        SuperDealApp.getInstance().addToRequestQueue(jsonObjectRequest, "getConfigInfo", requestTags);
    }
}
