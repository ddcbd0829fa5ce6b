/*
 * Keeps the Application passed to init, and start then runs a TaskFlow's tasks one after another
 * on the calling thread, logging each task's elapsed milliseconds under the flow and task names.
 */
package unnamed;

import android.app.Application;
import android.util.Log;

/**
 * Runs the application's start tasks. A task that throws is printed and the next one still runs.
 */
public class AppInitializer {
    private static final String TAG = "AppInitializer";
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void start(TaskFlow flow) {
        // init must be called before start; otherwise start throws before running any task.
        if (application == null) {
            throw new IllegalStateException("AppInitializer.init must be called first");
        }
        for (InitTask task : flow.getTasks()) {
            long begin = System.currentTimeMillis();
            try {
                task.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The time is logged even when the task threw, so the log also shows how long a
            // failing task ran.
            Log.d(TAG, flow.getName() + "/" + task.getName() + ": " + (System.currentTimeMillis() - begin) + " ms");
        }
    }
}
