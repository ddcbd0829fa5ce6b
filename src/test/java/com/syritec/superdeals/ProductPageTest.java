/*
 * Opens the product screen the way a product link is followed: a superdeals link is routed from a
 * plain host activity, and ProductActivity is built from the intent that routing starts. The first
 * test waits for the detail to load. It then checks storing to the wishlist, the button that opens
 * the web page, and that the drawer's Wishlist screen lists the product. The second test checks
 * the error state for an unknown id and for a link with no query.
 */
package com.syritec.superdeals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import unnamed.UrlRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductPageTest extends AppTestBase {

    /** Follows a superdeals link as a product click does and builds the activity it starts. */
    private static ProductActivity open(String link) {
        // A bare, set-up Activity is the host, so the intent the router starts can be read from
        // its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UrlRouter.route(null, host, link, null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Fails here if the link leads anywhere other than ProductActivity.
        assertEquals(ProductActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void productLinkShowsDetailStoresWishlistAndOpensPage() {
        // The link carries the title "Knit Cardigan", but the loaded page shows "Knit Cardigan
        // Sweater", so the displayed title comes from the fetched detail.
        final ProductActivity product = open("superdeals://app/product?productId=1002&productTitle=Knit%20Cardigan&productImage=");
        // A non-empty sale price marks the detail as loaded; the image is awaited separately
        // below.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(product, R.id.product_sale_price).length() > 0;
            }
        });
        assertEquals("Knit Cardigan Sweater", text(product, R.id.product_title));
        assertEquals("Knit Cardigan Sweater", ((Toolbar) product.findViewById(R.id.toolbar)).getTitle());
        assertTrue(text(product, R.id.product_sale_price).contains("27.29"));
        assertTrue(text(product, R.id.product_original_price).contains("45.49"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) product.findViewById(R.id.product_image)).getDrawable() != null;
            }
        });

        product.findViewById(R.id.product_wishlist_button).performClick();
        assertEquals(product.getString(R.string.toast_add_succ), ShadowToast.getTextOfLatestToast());

        product.findViewById(R.id.product_open_button).performClick();
        Intent web = shadowOf(product).getNextStartedActivity();
        assertEquals(SimpleWebActivity.class.getName(), web.getComponent().getClassName());
        // The web intent's url is the base URL followed by "/app?productId=1002", and its title is
        // the fetched one.
        assertEquals(baseUrl() + "/app?productId=1002", web.getStringExtra("url"));
        assertEquals("Knit Cardigan Sweater", web.getStringExtra("title"));

        // the Wishlist screen of the drawer lists it
        MainActivity main = openMain();
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.menuItemsContainer);
        // Row 3 of the drawer is Wishlist. The content is measured and laid out at 1080×1920 so
        // its list has child views for texts to read.
        menu.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View content = main.findViewById(R.id.content);
        content.measure(0, 0);
        content.layout(0, 0, 1080, 1920);
        assertTrue(texts(content).toString(), texts(content).contains("Knit Cardigan Sweater"));
    }

    @Test
    public void unknownOrMissingProductShowsError() {
        // For id 99999 the error view appears, the link's title "Gone" stays, and the wishlist
        // button is disabled.
        final ProductActivity unknown = open("superdeals://app/product?productId=99999&productTitle=Gone");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return unknown.findViewById(R.id.product_error).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Gone", text(unknown, R.id.product_title));
        assertFalse(unknown.findViewById(R.id.product_wishlist_button).isEnabled());

        // With no query at all, the error is visible straight after setup with no wait, and the
        // toolbar falls back to app_name.
        ProductActivity missing = open("superdeals://app/product");
        assertEquals(View.VISIBLE, missing.findViewById(R.id.product_error).getVisibility());
        assertEquals(missing.getString(R.string.app_name), ((Toolbar) missing.findViewById(R.id.toolbar)).getTitle());
    }
}
