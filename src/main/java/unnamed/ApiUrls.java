/*
 * Resolves a key to an address in a fixed order: a non-empty stored preference for the key wins,
 * then the fixed value for "promotionType", then the base URL joined with the key's default path,
 * and an empty string otherwise. Both preferences are read on every call, so a value stored at
 * runtime takes effect on the next lookup. isValid is a separate check that callers can apply to
 * any resolved value.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.syritec.storage.SharedPreferenceUtils;
import com.syritec.superdeals.R;
import com.syritec.superdeals.SuperDealApp;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Server addresses by key. A non-empty string preference stored under the key (PushService stores
 * the config entries so) wins over the default, which is the base URL plus the key's path. The
 * base URL is the "apiBaseUrl" preference, or R.string.api_base_url when it is not set.
 */
public class ApiUrls {
    private static final String BASE_URL_KEY = "apiBaseUrl";

    /**
     * Every path starts with a slash, which is why getBaseUrl strips all trailing slashes from the
     * base before the path is appended.
     */
    private static final Map<String, String> defaults = new HashMap<>();

    static {
        defaults.put("homeApi", "/api/home");
        defaults.put("updateApi", "/api/update");
        defaults.put("listPromotionProductApi", "/api/products");
        defaults.put("waterFallApi", "/api/waterfall");
        defaults.put("listProductbyFeaturedList", "/api/featured");
        defaults.put("promotionUrl", "/api/promotion");
        defaults.put("configApi", "/api/config");
        defaults.put("pushApi", "/api/push");
        defaults.put("productApi", "/api/product");
        defaults.put("aeAppUrl", "/app");
    }

    /**
     * "promotionType" is a parameter value, not an address.
     */
    private static final String PROMOTION_TYPE = "featured";

    /**
     * Returns the address (or value) for the key; "" for an unknown key with no stored value.
     */
    public static String getUrl(String key) {
        Context context = SuperDealApp.getInstance();
        String stored = SharedPreferenceUtils.getStringSharedPreferences(context, key, "");
        if (!TextUtils.isEmpty(stored)) {
            return stored;
        }
        // Checked after the stored value, so a stored "promotionType" preference still overrides
        // this constant.
        if ("promotionType".equals(key)) {
            return PROMOTION_TYPE;
        }
        String path = defaults.get(key);
        if (path == null) {
            // An unknown key returns an empty string, never null.
            return "";
        }
        return getBaseUrl(context) + path;
    }

    private static String getBaseUrl(Context context) {
        String base = SharedPreferenceUtils.getStringSharedPreferences(context, BASE_URL_KEY, "");
        if (TextUtils.isEmpty(base)) {
            base = context.getString(R.string.api_base_url);
        }
        // The loop removes every trailing slash, so a base ending in two slashes loses both, and
        // appending "/api/home" leaves exactly one slash between host and path.
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /**
     * True for a non-empty http or https URL with something after the scheme.
     */
    public static boolean isValid(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Lowercasing with Locale.US keeps the scheme test case-insensitive and independent of the
        // device locale, and trimming ignores surrounding spaces.
        String lower = url.trim().toLowerCase(Locale.US);
        return (lower.startsWith("http://") && lower.length() > 7)
                || (lower.startsWith("https://") && lower.length() > 8);
    }
}
