package unnamed;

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
}
