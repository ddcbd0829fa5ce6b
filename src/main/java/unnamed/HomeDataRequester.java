/*
 * Lazily created singleton that builds typed GET requests for the home screen data and the update
 * check. It hands them to the app-wide request queue with a tag and this object's tag list. Parsed
 * results arrive through the caller's listeners. Any exception while building or queuing is
 * printed and dropped, so neither listener is then called.
 */
package unnamed;

import com.android.volley.Response;
import com.syritec.superdeals.SuperDealApp;
import com.syritec.superdeals.object.AppUpdateResult;
import com.syritec.superdeals.object.HomeData;

import java.util.ArrayList;
import java.util.List;

/**
 * request for home view data
 */
public class HomeDataRequester {
    private static HomeDataRequester instance;
    private List<String> requestTags = new ArrayList<String>();

    public static HomeDataRequester getInstance() {
        if (instance == null) {
            instance = new HomeDataRequester();
        }
        return instance;
    }

    public void getHomeData(String url, Response.Listener<HomeData> responseListener, Response.ErrorListener errorListener) {
        try {
            // Null params makes PojoRequest use GET; the response body is mapped to HomeData.
            PojoRequest<HomeData> jsonObjectRequest = new PojoRequest<>(url, null, responseListener, errorListener, HomeData.class);
            SuperDealApp.getInstance().addToRequestQueue(jsonObjectRequest, "jsonObjectRequest", requestTags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * request for app version update
     */
    public void checkForUpdate(Response.Listener<AppUpdateResult> responseListener, Response.ErrorListener errorListener) {
        try {
            // The URL is looked up by the key updateApi rather than passed in.
            PojoRequest<AppUpdateResult> jsonObjectRequest = new PojoRequest<>(ApiUrls.getUrl("updateApi"), null, responseListener, errorListener, AppUpdateResult.class);
            SuperDealApp.getInstance().addToRequestQueue(jsonObjectRequest, "checkForUpdate", requestTags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
