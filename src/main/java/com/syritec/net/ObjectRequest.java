/*
 * Keeps the form parameters given at construction and returns them whenever Volley builds the
 * body, leaving response parsing and delivery to subclasses.
 */
package com.syritec.net;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

/**
 * A Volley request that sends params as a form body (for POST) and hands a failure to the error
 * listener, which may be null. Subclasses parse the response and deliver the result.
 */
public abstract class ObjectRequest<T> extends Request<T> {
    private final Map<String, String> params;

    public ObjectRequest(int method, String url, Map<String, String> params, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
    }

    /**
     * Volley encodes this map into the body only for POST and PUT; a null map sends no body.
     */
    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
