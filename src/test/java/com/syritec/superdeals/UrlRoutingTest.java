package com.syritec.superdeals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.zxing.client.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.UrlOpener;
import unnamed.UrlRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UrlRoutingTest {
    /**
     * A new host for every test, so finishing it in one test does not affect the others.
     */
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent route(String link) {
        UrlRouter.route(null, host, link, null);
        // Returns null when the route started nothing.
        return shadowOf(host).getNextStartedActivity();
    }

    private Intent open(String link) {
        // "Deal" is the title that web-page fallbacks are expected to carry.
        UrlOpener.openUrl(host, null, link, "Deal");
        return shadowOf(host).getNextStartedActivity();
    }

    private static void assertTarget(Class<?> target, Intent intent) {
        assertEquals(target.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void everyPathOpensItsScreenWithTheLinkParameters() {
        // The keyword parameter becomes the "query" extra, with %20 decoded into a space.
        Intent i = route("superdeals://app/search?keyword=phone%20case");
        assertTarget(SearchActivity.class, i);
        assertEquals("phone case", i.getStringExtra("query"));

        // A URL given as a parameter is decoded one level, so productImage arrives as a plain http
        // address.
        i = route("superdeals://app/product?productId=1001&productTitle=Floral%20Dress&productImage=http%3A%2F%2Fh%2Fimg%2Fpink.png");
        assertTarget(ProductActivity.class, i);
        assertEquals("1001", i.getStringExtra("productId"));
        assertEquals("Floral Dress", i.getStringExtra("productTitle"));
        assertEquals("http://h/img/pink.png", i.getStringExtra("productImage"));

        i = route("superdeals://app/category?to=100003109");
        assertTarget(CategoryActivity.class, i);
        assertEquals("100003109", i.getStringExtra("to"));

        i = route("superdeals://app/random?title=Flash&api=http%3A%2F%2Fh%2Fapi%2Fpromotion&promotionId=7&promotionType=featured");
        assertTarget(PromotionActivity.class, i);
        assertEquals("Flash", i.getStringExtra("title"));
        assertEquals("http://h/api/promotion", i.getStringExtra("api"));
        assertEquals("7", i.getStringExtra("promotionId"));
        assertEquals("featured", i.getStringExtra("promotionType"));

        // The view path starts an implicit ACTION_VIEW intent with no component, carrying the
        // decoded inner URL as its data.
        i = route("superdeals://app/view?url=http%3A%2F%2Fh%2Fapp%3FproductId%3D1001");
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://h/app?productId=1001", i.getDataString());
        assertNull(i.getComponent());

        // Extra parameters do not stop the qrscan path from opening CaptureActivity.
        assertTarget(CaptureActivity.class, route("superdeals://app/qrscan?ignored=1"));

        i = route("superdeals://app/floor?title=Phones&api=http%3A%2F%2Fh%2Fapi%2Fhome%3Fpage%3D2");
        assertTarget(FloorActivity.class, i);
        assertEquals("Phones", i.getStringExtra("title"));
        assertEquals("http://h/api/home?page=2", i.getStringExtra("api"));

        i = route("superdeals://app/video?url=http%3A%2F%2Fh%2Fv.mp4&title=Unboxing");
        assertTarget(VideoActivity.class, i);
        assertEquals("http://h/v.mp4", i.getStringExtra("url"));
        assertEquals("Unboxing", i.getStringExtra("title"));
    }

    @Test
    public void otherLinksOpenTheWebPageTitledWithTheAppName() {
        // An unknown path and a string with no scheme both fall back to the web page, with the
        // link kept as it is.
        for (String link : new String[]{"superdeals://app/unknown?x=1", "no scheme"}) {
            Intent i = route(link);
            assertTarget(SimpleWebActivity.class, i);
            assertEquals(link, i.getStringExtra("url"));
            assertEquals(host.getString(R.string.app_name), i.getStringExtra("title"));
        }
        // a finishing activity opens nothing
        host.finish();
        // Even the fallback to the web page is skipped once the host is finishing.
        assertNull(route("superdeals://app/search?keyword=x"));
        assertNull(route("superdeals://app/unknown"));
    }

    @Test
    public void openerRoutesInAppLinksAndSendsPartnerLinksToThePartnerAppWhenInstalled() {
        Intent i = open("superdeals://app/category?to=5");
        assertTarget(CategoryActivity.class, i);
        assertEquals("5", i.getStringExtra("to"));

        // A partner link with the partner package absent is treated like any other web link.
        String partner = "http://" + UrlOpener.aliExpressHost + "/e/abc";
        for (String link : new String[]{partner, "http://h/page"}) {
            i = open(link);
            assertTarget(SimpleWebActivity.class, i);
            assertEquals(link, i.getStringExtra("url"));
            assertEquals("Deal", i.getStringExtra("title"));
        }

        // After the partner package is installed, only links on the partner host change target;
        // other http links still open the web page.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.alibaba.aliexpresshd";
        shadowOf(host.getPackageManager()).installPackage(app);
        i = open(partner);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(partner, i.getDataString());
        assertTarget(SimpleWebActivity.class, open("http://h/page"));

        // openInExternalApp starts an ACTION_VIEW intent for the URI given, here a market link.
        UrlOpener.openInExternalApp(host, "market://details?id=x");
        i = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=x", i.getDataString());
    }
}
