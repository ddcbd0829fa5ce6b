/*
 * Shows the page from the "url" extra in an in-app WebView and adds share, open-externally,
 * favorite, copy and email actions. A URL with UrlRouter's scheme goes straight to the router and
 * the activity closes. Otherwise the WebView is built in code, placed inside a SwipeRefreshLayout
 * and set up, and shouldOverrideUrlLoading handles every navigation. Store and app links open
 * outside; all others update currentUrl and reload through ReloadRunnable. currentUrl is shared
 * state that every action reads. onDestroy tears the WebView down after a delay, unless a
 * configuration change came in first.
 */
package com.syritec.superdeals;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syritec.common.android.AndroidUtils;
import com.syritec.common.log.Log;
import com.syritec.superdeals.object.FavoritesInfo;
import com.syritec.ui.fab.FloatingActionButton;
import com.syritec.ui.fab.FloatingActionsMenu;

import java.text.MessageFormat;

import unnamed.ApiUrls;
import unnamed.ProductDao;
import unnamed.UrlOpener;
import unnamed.UrlRouter;

public class SimpleWebActivity extends BasicActivity {
    FloatingActionButton shareButton;
    FloatingActionButton openButton;
    FloatingActionButton favoriteButton;
    private Intent intent;
    private Bundle extras;
    private Toolbar toolbar;
    private WebView webView;
    private SearchView searchView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private String title;
    private FloatingActionsMenu fabMenu;

    /**
     * Address the actions act on; set from the extra, then changed on each in-page navigation and
     * each finished page load.
     */
    private String currentUrl;
    /**
     * Built with the activity on the main thread, so the Runnables posted to it run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Set by onConfigurationChanged and cleared by the next onDestroy, which skips the WebView
     * teardown that one time.
     */
    private boolean configChanging = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();
        extras = intent.getExtras();
        // The launching intent must carry extras with a "url" string; both are dereferenced here
        // and in the startsWith check below.
        currentUrl = extras.getString("url");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_webview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setTitle(R.string.app_name);
        }

        fabMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
        shareButton = (FloatingActionButton) findViewById(R.id.action_share);
        openButton = (FloatingActionButton) findViewById(R.id.action_open);
        favoriteButton = (FloatingActionButton) findViewById(R.id.action_favorite);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tv_share pattern gets currentUrl as argument 0 and the package name as
                // argument 1.
                AndroidUtils.share(SimpleWebActivity.this, getString(R.string.app_name), MessageFormat.format(getString(R.string.tv_share), currentUrl, getPackageName()));
                fabMenu.toggle();
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    UrlOpener.openInExternalApp(SimpleWebActivity.this, currentUrl);
                    fabMenu.toggle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saved with an empty image path and the latest title, which onReceivedTitle
                // replaces with the page's own title once one arrives.
                FavoritesInfo favorite = new FavoritesInfo();
                favorite.imagePath = "";
                favorite.targetUrl = currentUrl;
                favorite.title = title;
                ProductDao.addFavorite(favorite);
                SuperDealApp.getInstance().trackEvent("dataAnalytics", "AddFavorites", currentUrl);
                Toast.makeText(SimpleWebActivity.this, R.string.toast_add_succ, Toast.LENGTH_SHORT).show();
                fabMenu.toggle();
            }
        });

        swipeRefresh = (SwipeRefreshLayout) this.findViewById(R.id.swipe_container);
        webView = new WebView(getApplicationContext());
        // As the SwipeRefreshLayout's child, the WebView is the scroll target whose pull-down
        // gesture fires the refresh listener below.
        swipeRefresh.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        swipeRefresh.setColorSchemeResources(R.color.color_swipe_refresh_scheme_0, R.color.color_swipe_refresh_scheme_1, R.color.color_swipe_refresh_scheme_2);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // The spinner stays on until onProgressChanged reports 100.
                    swipeRefresh.setRefreshing(true);
                    webView.loadUrl(currentUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        });
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dp2px(getApplicationContext(), 6.0F)));
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.customer_seek));
        // The 6 dp horizontal bar is drawn as a child of the WebView across its top;
        // onProgressChanged drives its value and visibility.
        webView.addView(progressBar);
        webView.requestFocus();

        Log.d("SimpleWebActivity", currentUrl);

        if (currentUrl.startsWith(UrlRouter.scheme)) {
            UrlRouter.route(null, this, currentUrl, null);
            // Routed URLs never reach the WebView setup or load below; the activity just closes.
            finish();
        } else {
            title = extras.getString("title");

            try {
                // A non-empty "from" extra means the page was opened from a push message, which is
                // then tracked.
                if (!TextUtils.isEmpty(extras.getString("from"))) {
                    SuperDealApp.getInstance().trackEvent("PushService", "pushed", "opened");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            getSupportActionBar().setTitle(title);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setAllowFileAccess(false);
            String databasePath = getDir("database", Context.MODE_PRIVATE).getPath();
            webView.getSettings().setDatabasePath(databasePath);
            String appCachePath = getDir("app_cache", Context.MODE_PRIVATE).getPath();
            webView.getSettings().setAppCachePath(appCachePath);
            // Long.MAX_VALUE leaves the application cache with no size cap.
            webView.getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
            try {
                webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 100 sets the initial zoom to 100 percent.
            webView.setInitialScale(100);
            // Before KitKat, images are held back until onPageFinished turns automatic image
            // loading on, so the text shows first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            } else {
                webView.getSettings().setLoadsImagesAutomatically(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                    Log.e("webview", "" + webView);
                    Log.e("webview", "" + dialog);
                    Log.e("webview", "" + userGesture);
                    Log.e("webview", "" + resultMsg);
                    return true;
                }

                @Override
                public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                    // Shows the page's alert as a native dialog that cannot be cancelled, so the
                    // script's result is confirmed only through OK; if building or showing the
                    // dialog throws, false leaves the alert to the WebView's default handling.
                    boolean handled = false;
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SimpleWebActivity.this).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                        builder.setCancelable(false);
                        builder.create();
                        builder.show();
                        handled = true;
                    } catch (Exception e) {
                    }
                    return handled;
                }

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // At 100 the bar hides and the swipe spinner stops; any lower value, e.g. 40,
                    // shows the bar again if hidden and sets it to 40.
                    if (progress == 100) {
                        progressBar.setVisibility(View.GONE);
                        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                    } else {
                        if (progressBar.getVisibility() == View.GONE) progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(progress);
                    }
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // Replaces the title from the extra, so later favorites and the toolbar use
                    // the page's own title.
                    SimpleWebActivity.this.title = title;
                    try {
                        getSupportActionBar().setTitle(title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Toast.makeText(SimpleWebActivity.this, description, Toast.LENGTH_SHORT).show();
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // Lollipop and later pass a request object; forwarding its URL sends both
                    // paths through the string overload, which returns the default response, so
                    // the WebView loads normally.
                    return shouldInterceptRequest(view, request.getUrl().toString());
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    return super.shouldInterceptRequest(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        if (url.startsWith(UrlRouter.scheme)) {
                            UrlRouter.route(view, SimpleWebActivity.this, url, null);
                        } else if (url.startsWith("market://") || url.startsWith("https://play.google.com/store/apps/details") || url.contains("com.alibaba.aliexpresshd")) {
                            if (url.contains("com.alibaba.aliexpresshd")) {
                                UrlOpener.openInExternalApp(SimpleWebActivity.this, ApiUrls.getUrl("aeAppUrl"));
                            } else {
                                UrlOpener.openInExternalApp(SimpleWebActivity.this, url);
                            }
                        } else if (url.startsWith("aliexpress")) {
                            boolean isAeInstalled = AndroidUtils.isPkgInstalled(SimpleWebActivity.this, "com.alibaba.aliexpresshd");
                            if (isAeInstalled) {
                                UrlOpener.openInExternalApp(SimpleWebActivity.this, url);
                            } else {
                                UrlOpener.openInExternalApp(SimpleWebActivity.this, ApiUrls.getUrl("aeAppUrl"));
                            }
                        } else {
                            // Loading is posted rather than done inside this callback;
                            // ReloadRunnable reads currentUrl when it runs, so the latest
                            // assignment wins.
                            currentUrl = url;
                            handler.post(new ReloadRunnable());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        // An out-of-memory error only triggers a collection; the method still
                        // returns true, so that navigation is dropped.
                        System.gc();
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    try {
                        if (!webView.getSettings().getLoadsImagesAutomatically()) {
                            // Turns image loading on for the pre-KitKat case set in onCreate; on
                            // later versions it is already on.
                            webView.getSettings().setLoadsImagesAutomatically(true);
                        }
                        // Tracks the URL actually finished, covering redirects and history moves,
                        // so the share, favorite and copy actions use the page on screen.
                        currentUrl = url;
                    } catch (Exception e) {
                    }
                }
            });
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // Downloads are never handled in the WebView; the URL is passed to an external
                    // app.
                    UrlOpener.openInExternalApp(SimpleWebActivity.this, url);
                }
            });
            webView.loadUrl(currentUrl);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Flags the next onDestroy to skip tearing down the WebView and to reset this flag.
        configChanging = true;
        super.onConfigurationChanged(newConfig);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onPause() {
        try {
            if (webView != null) {
                webView.onPause();
            }
        } catch (Exception e) {
        }
        super.onPause();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (webView != null) {
                webView.onResume();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (!configChanging) {
                if (webView != null) {
                    // Teardown runs after the zoom-controls timeout plus one second, e.g. 4000 ms
                    // with a 3000 ms timeout; the SwipeRefreshLayout drops its children and its
                    // field right away.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.stopLoading();
                            webView.setVisibility(View.GONE);
                            webView.removeAllViews();
                            webView.destroy();
                            webView = null;
                        }
                    }, ViewConfiguration.getZoomControlsTimeout() + 1000L);

                    swipeRefresh.removeAllViews();
                    swipeRefresh = null;
                }
                System.gc();
            } else {
                configChanging = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Loads whatever currentUrl holds when it runs, not when it was posted.
     */
    public class ReloadRunnable implements Runnable {
        @Override
        public void run() {
            webView.loadUrl(currentUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first; only on the first page are the WebView's
        // child views removed and the activity finished. Returning true consumes the key either
        // way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                try {
                    if (webView != null) {
                        webView.removeAllViews();
                    }
                } catch (Exception e) {
                }
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_share:
                AndroidUtils.share(this, getString(R.string.app_name), MessageFormat.format(getString(R.string.tv_share), currentUrl, getPackageName()));
                break;
            case R.id.action_share_copy:
                AndroidUtils.setToClipboard(SimpleWebActivity.this, currentUrl);
                Toast.makeText(SimpleWebActivity.this, R.string.toast_copy_succ, Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_share_browser:
                try {
                    UrlOpener.openInExternalApp(SimpleWebActivity.this, currentUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The toolbar's up arrow acts like the back key, but ends with super.onBackPressed
            // instead of finish.
            case android.R.id.home:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    try {
                        if (webView != null) {
                            webView.removeAllViews();
                        }
                    } catch (Exception e) {
                    }
                    super.onBackPressed();
                }
                return true;
            case R.id.action_share_email:
                try {
                    // ACTION_SENDTO with a mailto: URI limits the choice to email apps; with none
                    // installed, startActivity throws and the catch shows a toast.
                    Intent email = new Intent(Intent.ACTION_SENDTO);
                    email.setData(Uri.parse("mailto:"));
                    email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    email.putExtra(Intent.EXTRA_TEXT, "  The URL is : " + currentUrl);
                    startActivity(email);
                } catch (Exception e) {
                    Toast.makeText(SimpleWebActivity.this, "Please install a Mail client first!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu from XML
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_webactivity, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Assumes current activity is the searchable activity
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setIconifiedByDefault(true);
        searchView.setEnabled(true);
        searchView.clearFocus();
        searchView.setQueryHint("Search products");
        // A submitted query goes to SearchActivity as an ACTION_SEARCH intent with the text under
        // SearchManager.QUERY; returning false from onQueryTextChange leaves typing to the default
        // handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                AndroidUtils.hideIME(SimpleWebActivity.this, true);
                Intent searchIntent = new Intent(SimpleWebActivity.this, SearchActivity.class);
                searchIntent.setAction(Intent.ACTION_SEARCH);
                searchIntent.putExtra(SearchManager.QUERY, query);
                startActivity(searchIntent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Called last, this overrides the earlier true, so the search field shows expanded instead
        // of as an icon.
        searchView.setIconifiedByDefault(false);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adds the WebView's back/forward history to the outgoing state bundle.
        webView.saveState(outState);
    }

    @Override
    public String getScreenName() {
        return "page_webview_ac";
    }
}
