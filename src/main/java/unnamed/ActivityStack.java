/*
 * Shares one instance that calls finish on every activity in its list, then ends the whole process
 * with exit status zero.
 */
package unnamed;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

    private List<Activity> activities = new LinkedList<Activity>();
    private static ActivityStack instance = new ActivityStack();


    private ActivityStack(){}

    public static ActivityStack getInstance() {
        return instance;
    }

    public void finishAllAndExit(){
        for (Activity activity : activities) {
            activity.finish();
        }

        // Exit comes after the loop so that each finish call is made first.
        System.exit(0);
    }

}
