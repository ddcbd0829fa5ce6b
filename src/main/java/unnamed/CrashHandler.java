/*
 * Installs a shared instance as the default uncaught-exception handler through init, which also
 * stores a context. On a crash it logs the stack trace, sends it as a crash event, waits two
 * seconds, then finishes listed activities and exits the process.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.syritec.superdeals.SuperDealApp;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String storageDir = Environment.getExternalStorageDirectory().toString();
    private Context context;

    private static CrashHandler instance = new CrashHandler();


    private CrashHandler() {
        
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        reportCrash(context, ex);

        try {
            // The wait comes before exit; an interrupt only cuts it short, and the exit still
            // follows.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ActivityStack.getInstance().finishAllAndExit();

    }

    public void init(Context context) {
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    /**
     * Prints the full trace into a string, logs it at error level under the Activity tag and
     * returns it as the event label.
     */
    private String stackTraceToString(Throwable e) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        printWriter.close();
        Log.e("Activity",writer.toString());
        return writer.toString();
    }

    private void reportCrash(Context context, Throwable e) {
        SuperDealApp.getInstance().trackEvent("dataAnalytics", "crash", stackTraceToString(e));

    }
}
