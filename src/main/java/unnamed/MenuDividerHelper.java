/*
 * Strips a view of click, long-click and focus handling and hides it from accessibility; each
 * setter is idempotent, so a second call changes nothing.
 */
package unnamed;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Makes a drawer row a plain divider: it takes no clicks, no focus and is skipped by
 * accessibility services.
 */
public class MenuDividerHelper {

    public static void apply(View view) {
        view.setOnClickListener(null);
        view.setClickable(false);
        view.setLongClickable(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        ViewCompat.setImportantForAccessibility(view, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
}
