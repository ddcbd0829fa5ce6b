// Stand-in: replaces Google Play services' ad request (built with AdRequest.Builder). The ad service
// is not reached from here: a request carries nothing and no ad is ever filled.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code that every load reports: the network had no ad to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
