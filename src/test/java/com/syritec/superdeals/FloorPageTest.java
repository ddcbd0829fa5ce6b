/*
 * Tests the floor page, which shows home-style floor rows from an API URL in its intent, or home's
 * floors when no URL is given. It checks the routed link and title, row and card texts, a pull
 * that changes the adapter once, the search row, and the error layout. Retry is tested against a
 * port with no server and then one where a server has started. The row, text, click and waiting
 * helpers come from HomeFragmentTest.
 */
package com.syritec.superdeals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.Arrays;

import stubserver.DealsServer;
import unnamed.UrlRouter;

import static com.syritec.superdeals.HomeFragmentTest.click;
import static com.syritec.superdeals.HomeFragmentTest.pullToRefresh;
import static com.syritec.superdeals.HomeFragmentTest.row;
import static com.syritec.superdeals.HomeFragmentTest.text;
import static com.syritec.superdeals.HomeFragmentTest.waitForRows;
import static com.syritec.superdeals.HomeFragmentTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloorPageTest extends AppTestBase {
    /**
     * Set by open, which each test calls first; list is the page's floor RecyclerView.
     */
    private FloorActivity page;
    private RecyclerView list;

    private void open(Intent intent) {
        page = Robolectric.buildActivity(FloorActivity.class, intent).setup().get();
        list = (RecyclerView) page.findViewById(R.id.recyclerView);
    }

    @Test
    public void floorLinkOpensTitledPageWithFloorsFromItsApi() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String api = baseUrl() + "/api/home?page=gadgets";
        // The API URL is percent-encoded into the link so that its own query survives. The routed
        // intent must target FloorActivity with the decoded URL in its api extra.
        UrlRouter.route(null, host, "superdeals://app/floor?title=Gadget%20Zone&api=" + URLEncoder.encode(api, "UTF-8"), null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(".FloorActivity " + api, HomeFragmentTest.target(intent, "api"));
        open(intent);
        assertEquals("Gadget Zone", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle());
        // Waits for the rows, so the count and texts below are read after the stub has answered.
        waitForRows(list, 10);
        assertEquals(10, list.getAdapter().getItemCount());
        View cells = row(list, 1);
        assertEquals(Arrays.asList("Phones", "Computer", "Electronics", "Chargers"), Arrays.asList(text(cells, R.id.item_one_text),
                text(cells, R.id.item_two_text), text(cells, R.id.item_three_text), text(cells, R.id.item_four_text)));
        assertEquals("Best Gadgets", text(row(list, 2), R.id.tv_card));
        View card = row(list, 3);
        assertEquals("US $9.74", text(card, R.id.product_price));
        assertEquals("50%", text(card, R.id.product_subtitle));
        // The loading view must be hidden once the data has arrived.
        assertEquals(View.GONE, page.findViewById(R.id.loading_view).getVisibility());

        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutApiShowsHomeFloorsAndRefreshFetchesAgain() throws Exception {
        // No api extra is given, so the page falls back to home's floors, 20 rows.
        open(new Intent().putExtra("title", "Deals"));
        assertEquals("Deals", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle());
        waitForRows(list, 20);
        assertEquals("Hot Categories", text(row(list, 4), R.id.tv_card));
        final int[] changes = {0};
        // Counts onChanged calls to check that a refresh replaces the data with exactly one full
        // change notice.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        pullToRefresh((SwipeRefreshLayout) page.findViewById(R.id.swipeRefreshLayout));
        assertEquals(1, changes[0]);
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void searchFloorShowsOnlyItsOwnRowAndSearches() {
        open(new Intent().putExtra("title", "Deals"));
        waitForRows(list, 20);
        View search = row(list, 0);
        // The search row must show only its Search label; the typed query starts empty and so adds
        // no text.
        assertEquals(Arrays.asList("Search"), texts(search));
        ((EditText) search.findViewById(R.id.search_et_input)).setText("watch");
        // Clicking go must start SearchActivity with the typed word as its query extra.
        assertEquals(".SearchActivity watch", HomeFragmentTest.target(click(search.findViewById(R.id.search_btn_go)), "query"));
    }

    @Test
    public void failedRequestShowsErrorLayoutAndRetryFetchesAgain() throws Exception {
        // Opens and closes a server socket to get a port that is free at this moment; nothing
        // listens there, so the first request fails.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        open(new Intent().putExtra("title", "Gadgets").putExtra("api", "http://localhost:" + port + "/api/home?page=gadgets"));
        waitShown(page.findViewById(R.id.errorLayout), View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.loading_view).getVisibility());

        // A second server on that same port lets the retry succeed; finally stops it even if an
        // assertion fails, so the later pull still finds no server.
        DealsServer second = DealsServer.start(port);
        try {
            page.findViewById(R.id.errorRetryButton).performClick();
            waitShown(page.findViewById(R.id.errorLayout), View.GONE);
            // The gadgets page has 10 rows, as in the first test.
            assertEquals(10, list.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, list.getVisibility());
        } finally {
            second.stop();
        }
        // the server is gone again: a pull ends in the error layout
        pullToRefresh((SwipeRefreshLayout) page.findViewById(R.id.swipeRefreshLayout));
        assertEquals(View.VISIBLE, page.findViewById(R.id.errorLayout).getVisibility());
    }
}
