/*
 * Checks SimpleWebActivity as opened through UrlOpener: the page and its title load, progress and
 * received titles update the screen, links inside the page are routed, opened outside or loaded in
 * place, the floating buttons and the menu share, copy, open and store the page, and back walks
 * the page history before closing. Each test starts from the product page opened in openPage, and
 * next() takes the next intent the activity started. The favorite stored here is then looked up in
 * MainActivity's drawer.
 */
package com.syritec.superdeals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

import unnamed.UrlOpener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends AppTestBase {
    /**
     * The product page URL opened before each test and expected in shares, copies and external
     * opens.
     */
    private String page;
    private SimpleWebActivity web;
    /**
     * The WebView is the second child of swipe_container; the first child is not used here.
     */
    private WebView webView;

    @Before
    public void openPage() throws Exception {
        page = baseUrl() + "/app?productId=1001";
        web = start(page);
        webView = (WebView) ((ViewGroup) web.findViewById(R.id.swipe_container)).getChildAt(1);
    }

    /** Opens the link as a favorite or a home floor does, through UrlOpener. */
    private static SimpleWebActivity start(String url) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // "Dress deal" is the title passed through UrlOpener that the toolbar shows first.
        UrlOpener.openUrl(host, null, url, "Dress deal");
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(SimpleWebActivity.class, intent).setup().get();
    }

    private Intent next() {
        // Takes the intent off the queue, so each started activity is checked only once; returns
        // null if none was started.
        return shadowOf(web).getNextStartedActivity();
    }

    private void assertOpensOutside(String url) {
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
    }

    @Test
    public void loadsThePageWithTitleAndProgress() {
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(page, shadow.getLastLoadedUrl());
        // insecure scripts and frames stay out of a secure page
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
        Toolbar toolbar = (Toolbar) web.findViewById(R.id.toolbar);
        assertEquals("Dress deal", toolbar.getTitle());
        // The progress bar is the WebView's first child.
        ProgressBar progress = (ProgressBar) webView.getChildAt(0);
        // At 40 the bar is visible and shows 40; at 100 it is hidden.
        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
        // A title reported by the page replaces the one the link was opened with.
        shadow.getWebChromeClient().onReceivedTitle(webView, "Floral Summer Dress");
        assertEquals("Floral Summer Dress", toolbar.getTitle());
    }

    @Test
    public void linksInsideAreRoutedOpenedOutsideOrLoadedInPlace() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An in-app link clicked inside the page is routed to its screen, here ProductActivity
        // with productId 1003.
        client.shouldOverrideUrlLoading(webView, "superdeals://app/product?productId=1003");
        Intent i = next();
        assertEquals(ProductActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1003", i.getStringExtra("productId"));

        // Both a market link and a store web link are handed to another app instead of loading in
        // the page.
        for (String url : new String[]{"market://details?id=x", "https://play.google.com/store/apps/details?id=x"}) {
            client.shouldOverrideUrlLoading(webView, url);
            assertOpensOutside(url);
        }
        client.shouldOverrideUrlLoading(webView, "intent://x#Intent;package=com.alibaba.aliexpresshd;end");
        assertOpensOutside(baseUrl() + "/app");
        client.shouldOverrideUrlLoading(webView, "aliexpress://product/1");
        assertOpensOutside(baseUrl() + "/app");
        PackageInfo app = new PackageInfo();
        app.packageName = "com.alibaba.aliexpresshd";
        // Once the package is installed, the partner scheme link opens as given.
        shadowOf(web.getPackageManager()).installPackage(app);
        client.shouldOverrideUrlLoading(webView, "aliexpress://product/1");
        assertOpensOutside("aliexpress://product/1");

        String other = baseUrl() + "/app?productId=1002";
        client.shouldOverrideUrlLoading(webView, other);
        // The in-place load is posted to the main looper, so it is run before the last loaded URL
        // is read; no activity is started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(other, shadowOf(webView).getLastLoadedUrl());
        assertNull(next());

        // an in-app link given as the page itself is routed and the page closes
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Given an in-app link as its page, SimpleWebActivity routes it and finishes, so the
        // search query "lamp" reaches SearchActivity.
        UrlOpener.openInWebView(host, "superdeals://app/search?keyword=lamp");
        SimpleWebActivity routed = Robolectric.buildActivity(SimpleWebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(routed.isFinishing());
        assertEquals("lamp", shadowOf(routed).getNextStartedActivity().getStringExtra("query"));
    }

    @Test
    public void buttonsShareOpenAndStoreFavorite() {
        ViewGroup fab = (ViewGroup) web.findViewById(R.id.multiple_actions);
        // The last child of the action menu expands it, which makes the share action visible.
        fab.getChildAt(fab.getChildCount() - 1).performClick();
        assertEquals(View.VISIBLE, web.findViewById(R.id.action_share).getVisibility());
        web.findViewById(R.id.action_share).performClick();
        // Sharing starts a chooser, and the ACTION_SEND intent sits inside it as EXTRA_INTENT.
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text is tv_share with {0} replaced by the page URL and {1} by the package
        // name.
        assertEquals(web.getString(R.string.tv_share).replace("{0}", page).replace("{1}", web.getPackageName()), send.getStringExtra(Intent.EXTRA_TEXT));

        fab.getChildAt(fab.getChildCount() - 1).performClick();
        web.findViewById(R.id.action_open).performClick();
        assertOpensOutside(page);

        fab.getChildAt(fab.getChildCount() - 1).performClick();
        web.findViewById(R.id.action_favorite).performClick();
        assertEquals(web.getString(R.string.toast_add_succ), ShadowToast.getTextOfLatestToast());
        // After a successful add the favorite button is hidden, so the same page is not stored
        // twice.
        assertEquals(View.GONE, web.findViewById(R.id.action_favorite).getVisibility());

        // The fifth drawer entry must list the favorite with its title and URL; the content is
        // laid out so texts() can read it.
        MainActivity main = openMain();
        ((ViewGroup) main.findViewById(R.id.menuItemsContainer)).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View content = main.findViewById(R.id.content);
        content.measure(0, 0);
        content.layout(0, 0, 1080, 1920);
        assertTrue(texts(content).toString(), texts(content).containsAll(Arrays.asList("Dress deal", page)));
    }

    @Test
    public void menuSharesCopiesOpensMailsAndSearches() {
        // A second web page is opened, but the checks below still find the first page's URL, so
        // each activity keeps its own.
        start(baseUrl() + "/app?productId=1002"); // a second web page keeps its own url
        shadowOf(web).clickMenuItem(R.id.action_share);
        assertTrue(next().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains(page));

        shadowOf(web).clickMenuItem(R.id.action_share_copy);
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(web.getString(R.string.toast_copy_succ), ShadowToast.getTextOfLatestToast());

        shadowOf(web).clickMenuItem(R.id.action_share_browser);
        assertOpensOutside(page);

        shadowOf(web).clickMenuItem(R.id.action_share_email);
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Mail goes out as ACTION_SENDTO to a bare mailto: address, with the page URL in the text.
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(page));

        // Pending main-looper tasks are run before the toolbar menu's search view is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) web.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Submitting the query starts SearchActivity with ACTION_SEARCH and the text under
        // SearchManager.QUERY.
        search.setQuery("desk lamp", true);
        Intent query = next();
        assertEquals(SearchActivity.class.getName(), query.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, query.getAction());
        assertEquals("desk lamp", query.getStringExtra(android.app.SearchManager.QUERY));
    }

    @Test
    public void backWalksTheHistoryThenCloses() {
        // Two history entries, so one step back lands on the first page.
        shadowOf(webView).pushEntryToHistory(page);
        shadowOf(webView).pushEntryToHistory(baseUrl() + "/app?productId=1002");
        // The toolbar's home button goes back in the page history instead of closing.
        shadowOf(web).clickMenuItem(android.R.id.home);
        assertEquals(page, webView.getUrl());
        assertFalse(web.isFinishing());
        // Keys other than back are not handled and return false.
        assertFalse(web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // With no history left to go back to, back closes the activity.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());
    }
}
