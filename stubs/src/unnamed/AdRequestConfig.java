// Stand-in: replaces the ad SDK's ad request (built with AdRequestConfig.Builder), which Google Play
// services provides and no registry serves here. A request carries nothing: no ad is ever filled.
package unnamed;

public final class AdRequestConfig {
    /** The error code that every load reports: the network had no ad to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequestConfig() {
    }

    public static final class Builder {
        public AdRequestConfig build() {
            return new AdRequestConfig();
        }
    }
}
