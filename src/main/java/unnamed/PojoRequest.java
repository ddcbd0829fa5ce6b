/*
 * Volley request that decodes a JSON response body into an instance of the class passed in and
 * hands that object to the success listener. Volley runs parseNetworkResponse on a worker thread
 * and deliverResponse afterwards on the main thread. Parse failures become a ParseError routed to
 * the error listener instead.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.syritec.common.json.JsonMapper;
import com.syritec.net.ObjectRequest;

import java.util.Map;

/**
 * Request whose JSON response is mapped to an object of the given class
 */
public class PojoRequest<T> extends ObjectRequest<T> {
    /**
     * Success callback, kept here because the superclass constructor takes only the error
     * listener.
     */
    Response.Listener<T> listener;
    private Class<T> responseClass;

    public PojoRequest(String url, Map<String, String> params, Response.Listener<T> responseListener, Response.ErrorListener errorListener, Class<T> responseClass) {
        // The method is chosen from params: null gives GET, anything else POST.
        super(params == null ? Request.Method.GET : Request.Method.POST, url, params, errorListener);
        this.listener = responseListener;
        Logger.log(url);
        if (params != null) {
            Logger.log(params);
        }
        this.responseClass = responseClass;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            // Charset comes from the response Content-Type header, falling back to utf-8 when none
            // is named.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            Logger.log(jsonString);
            result = Response.success(JsonMapper.json2pojo(jsonString, this.responseClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            LogHelper.logMessage(e.toString());
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T result) {
        LogHelper.logMessage("deliverResponse:" + result.toString());
        this.listener.onResponse(result);
    }
}
