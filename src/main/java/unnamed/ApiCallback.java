package unnamed;

/**
 * The callbacks of an api request: one for the parsed result, one for a failure.
 */
public interface ApiCallback {

    interface ResultCallback<T> {
        void onResult(T result);
    }

    interface ErrorCallback {
        void onError(ApiError error);
    }
}
