package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * A failed api request, carrying the Volley error that ended it.
 */
public class ApiError {
    private final VolleyError volleyError;

    public ApiError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    public VolleyError getVolleyError() {
        return volleyError;
    }

    /**
     * The HTTP status of the answer, or -1 when no answer came (timeout, no connection).
     */
    public int getStatusCode() {
        NetworkResponse response = volleyError == null ? null : volleyError.networkResponse;
        return response == null ? -1 : response.statusCode;
    }

    @Override
    public String toString() {
        return "ApiError{status=" + getStatusCode() + ", error=" + volleyError + "}";
    }
}
