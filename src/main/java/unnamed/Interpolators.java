/*
 * Hands out a new FastOutSlowInInterpolator on each call, so callers never share one instance.
 */
package unnamed;

import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.Interpolator;

/**
 * The interpolator of the app's progress animation: a quick start and a slow end.
 */
public class Interpolators {

    public static Interpolator create() {
        return new FastOutSlowInInterpolator();
    }
}
