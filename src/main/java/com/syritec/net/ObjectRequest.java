package com.syritec.net;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import unnamed.ApiCallback;
import unnamed.ApiError;

/**
 * A Volley request that sends params as a form body (for POST) and hands a failure to the
 * ErrorCallback as an ApiError. Subclasses parse the response and deliver the result.
 */
public abstract class ObjectRequest<T> extends Request<T> {
    private final Map<String, String> params;

    public ObjectRequest(int method, String url, Map<String, String> params, final ApiCallback.ErrorCallback errorCallback) {
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorCallback != null) {
                    errorCallback.onError(new ApiError(error));
                }
            }
        });
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
