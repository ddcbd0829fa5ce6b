/*
 * Walks the app from the splash to the main screen and prints the toolbar title, the drawer texts
 * and each home floor's texts, asserting nothing. The splash's intent is passed on to
 * MainActivity, and the floors are printed once the list's adapter has items.
 */
package com.syritec.superdeals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the deals stub server, launches SplashActivity under
 * Robolectric, lets the splash time pass and prints what MainActivity then shows.
 * Run with: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTestBase {

    @Test
    public void run() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1700 ms is longer than the splash's 1.5 s timer, so the splash has started MainActivity
        // by now.
        pass(1700);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // MainActivity is built from the splash's own intent, so it gets whatever extras the
        // splash put in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Toolbar: " + ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getTitle());
        System.out.println("Drawer: " + texts(main.findViewById(R.id.menuItemsContainer)));
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        // The adapter is set and filled after the home request returns, so both a null adapter and
        // an empty one are waited out.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position gets a new holder of its own view type, bound by hand, since the list
            // is never laid out here.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            System.out.println("Floor " + i + ": " + texts(holder.itemView));
        }
    }
}
