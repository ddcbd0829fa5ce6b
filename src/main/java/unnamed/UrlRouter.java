/*
 * Sends app URIs to handlers chosen by their host-and-path part. A static map, filled once at
 * class load, ties each path string to a UrlRouter subclass. route pulls out the host and path
 * with getHostAndPath, looks up a handler and falls back to a plain UrlRouter, whose handle opens
 * the URI in SimpleWebActivity. Each handler first checks that the activity is non-null and not
 * finishing, reads query parameters with OtherUtil.getParams, and starts an activity with them as
 * extras. Every handler here returns an empty string.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.syritec.common.OtherUtil;
import com.syritec.superdeals.CategoryActivity;
import com.syritec.superdeals.FloorActivity;
import com.syritec.superdeals.ProductActivity;
import com.syritec.superdeals.PromotionActivity;
import com.syritec.superdeals.R;
import com.syritec.superdeals.SearchActivity;
import com.syritec.superdeals.SimpleWebActivity;
import com.syritec.superdeals.SuperDealApp;
import com.syritec.superdeals.VideoActivity;
import com.google.zxing.client.android.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

/***
 * This file handles application url directive
 */
public class UrlRouter {

    /**
     * Keys are compared exactly, so a trailing slash such as "app/product/" finds no handler and
     * falls to the default web view.
     */
    private static final Map<String, UrlRouter> handlers = new HashMap<>();

    // search view
    private static String searchPath = "app/search";

    public static String productPath = "app/product";

    private static String categoryPath = "app/category";

    private static String randomPath = "app/random";

    private static String viewPath = "app/view";

    private static String qrscanPath = "app/qrscan";

    private static String floorPath = "app/floor";

    private static String videoPath = "app/video";

    static {
        // Note that randomPath is tied to PromotionHandler.
        handlers.put(searchPath, new SearchHandler());
        handlers.put(productPath, new ProductHandler());
        handlers.put(categoryPath, new CategoryHandler());
        handlers.put(randomPath, new PromotionHandler());
        handlers.put(viewPath, new UrlViewHandler());
        handlers.put(qrscanPath, new QrScanHandler());
        handlers.put(floorPath, new FloorHandler());
        handlers.put(videoPath, new VideoHandler());
    }

    /**
     * Exceptions from parsing or from a handler are printed and swallowed, leaving result as "".
     */
    public static String route(WebView webView, final Activity context, String uri, Fragment fragment){
        String result = "";
        try {
            String path = getHostAndPath(uri);
            UrlRouter router = handlers.get(path);
            // URIs without "://" give a null path. HashMap allows a null key, so the lookup just
            // misses and the default handler opens the URI.
            if (router == null) {
                router = new UrlRouter();
            }
            result = router.handle(webView, context, uri, fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String getHostAndPath(String url) {
        if (url == null || url.indexOf("://") < 0 ) return null;
        return url.substring(url.indexOf("://") + 3, url.contains("?") ? url.indexOf("?") : url.length());
    }

    /***
     * Default handler: opens the uri in {@link SimpleWebActivity} titled with the app name
     */
    public String handle(WebView webView, final Activity activity, String uri, Fragment fragment) {
        // Also the fallback for any unregistered path; the title always comes from the app_name
        // string resource.
        if (activity != null && !activity.isFinishing()) {
            try {
                Intent intent = new Intent(activity, SimpleWebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", SuperDealApp.getInstance().getString(R.string.app_name));
                intent.putExtra("url",uri);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static class SearchHandler extends UrlRouter {

        @Override
        public String handle(WebView webView, final Activity activity, String uri, Fragment fragment) {
            // The "keyword" query parameter becomes the "query" extra; without it the extra is
            // null.
            if (activity != null && !activity.isFinishing()) {
                Intent intent = new Intent(activity, SearchActivity.class);
                Map<String, String> params = OtherUtil.getParams(uri);
                intent.putExtra("query", params.get("keyword"));
                activity.startActivity(intent);
            }
            return "";
        }
    }

    public static class ProductHandler extends UrlRouter {

        @Override
        public String handle(WebView webView, final Activity activity, String uri, Fragment fragment) {
            if (activity != null && !activity.isFinishing()) {
                Map<String, String > params = OtherUtil.getParams(uri);
                Intent intent = new Intent(activity, ProductActivity.class);
                // Missing parameters are passed as null extras, since no handler checks params.get
                // results.
                intent.putExtra("productId", params.get("productId"));
                intent.putExtra("productTitle", params.get("productTitle"));
                intent.putExtra("productImage", params.get("productImage"));
                activity.startActivity(intent);
            }
            return "";
        }
    }

    public static class CategoryHandler extends UrlRouter {

        @Override
        public String handle(WebView webView, final Activity activity, String uri, Fragment fragment) {
            if (activity != null && !activity.isFinishing()) {
                Intent intent = new Intent(activity, CategoryActivity.class);
                Map<String, String > params = OtherUtil.getParams(uri);
                // Only the "to" parameter is forwarded to CategoryActivity.
                intent.putExtra("to", params.get("to"));
                activity.startActivity(intent);
            }
            return "";
        }
    }

    public static class PromotionHandler extends UrlRouter {

        @Override
        public String handle(WebView webView, final Activity activity, String uri, Fragment fragment) {
            if (activity != null && !activity.isFinishing()) {
                Intent intent = new Intent(activity, PromotionActivity.class);
                Map<String, String> params = OtherUtil.getParams(uri);
                // Four query parameters are copied under the same names into the PromotionActivity
                // intent.
                intent.putExtra("title", params.get("title"));
                intent.putExtra("api", params.get("api"));
                intent.putExtra("promotionId", params.get("promotionId"));
                intent.putExtra("promotionType", params.get("promotionType"));
                activity.startActivity(intent);
            }
            return "";
        }
    }

    public static class UrlViewHandler extends UrlRouter {

        @Override
        public String handle(WebView webView, final Activity activity, String uri, Fragment fragment) {
            if (activity != null && !activity.isFinishing()) {
                Map<String, String> params = OtherUtil.getParams(uri);
                // A missing "url" parameter makes Uri.parse throw NullPointerException, which
                // route catches and prints.
                Uri url = Uri.parse(params.get("url"));
                activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
            }
            return "";
        }
    }

    public static class QrScanHandler extends UrlRouter {
        @Override
        public String handle(WebView webView, final Activity activity, String uri, Fragment fragment) {
            if (activity != null && !activity.isFinishing()) {
                activity.startActivity(new Intent(activity, CaptureActivity.class));
            }
            return "";
        }
    }

    public static class FloorHandler extends UrlRouter {
        @Override
        public String handle(WebView webView, final Activity activity, String uri, Fragment fragment) {
            if (activity != null && !activity.isFinishing()) {
                Intent intent = new Intent(activity, FloorActivity.class);
                Map<String, String> params = OtherUtil.getParams(uri);
                intent.putExtra("title", params.get("title"));
                intent.putExtra("api", params.get("api"));
                activity.startActivity(intent);
            }
            return "";
        }
    }

    public static class VideoHandler extends UrlRouter {
        @Override
        public String handle(WebView webView, final Activity activity, String uri, Fragment fragment) {
            if (activity != null && !activity.isFinishing()) {
                Intent intent = new Intent(activity, VideoActivity.class);
                Map<String, String> params = OtherUtil.getParams(uri);
                // Unlike the other handlers, this one copies every query parameter under its own
                // name, and it copes with a null or empty map by adding no extras.
                if (params != null && !params.keySet().isEmpty()) {
                    for (String key : params.keySet()) {
                        intent.putExtra(key, params.get(key));
                    }
                }
                activity.startActivity(intent);
            }
            return "";
        }
    }

    /**
     * A prefix for building app URIs; getHostAndPath does not check it when routing.
     */
    public static String scheme = "superdeals://";
}
