/*
 * Follows the app from the splash into MainActivity and checks that the toolbar shows the app name
 * and that the home list shows texts from the server's floors. The intent started by the splash is
 * used to build MainActivity.
 */
package com.syritec.superdeals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends AppTestBase {

    @Test
    public void splashLeadsToMainActivityShowingServerFloors() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pass(1700);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        final MainActivity main = controller.get();
        assertEquals(main.getString(R.string.app_name), ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getTitle());
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // More than 10 items means the home response has been loaded, not only a partial
                // list.
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 10;
            }
        });
        // Laying the list out forces it to create and bind child views; the 20000 px height lets
        // many floors appear at once for texts() to read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        pass(200);
        assertTrue(texts(list).toString(), texts(list).containsAll(java.util.Arrays.asList("phone case", "Featured", "Flash Deals")));
    }
}
