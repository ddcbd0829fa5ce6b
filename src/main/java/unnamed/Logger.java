/*
 * Holds one shared configuration in a single instance and sends messages through android.util.Log
 * under a fixed tag. The static entry points format the message, then print adds an optional
 * thread line and caller frames before one Log.println call. The setters return the instance so
 * they can be chained, and each changes the output of every later call from any class.
 */
package unnamed;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The app's log front: one shared setting (level, thread name, how many caller frames) and static
 * printing methods that write to android.util.Log. LogLevel.NONE silences it.
 */
public class Logger {
    private static final String TAG = "SuperDeals";
    /**
     * Created eagerly when the class loads, so the static methods always have a configuration to
     * read.
     */
    private static final Logger instance = new Logger();

    /**
     * Both counts are kept at zero or more by their setters; a methodCount of zero skips stack
     * capture entirely.
     */
    private int methodCount = 0;
    private int methodOffset = 0;
    private boolean showThread = false;
    private LogLevel logLevel = LogLevel.FULL;

    private Logger() {
    }

    public static Logger getInstance() {
        return instance;
    }

    /**
     * How many caller frames are printed above each message.
     */
    public Logger setMethodCount(int methodCount) {
        this.methodCount = Math.max(0, methodCount);
        return this;
    }

    /**
     * Prints the current thread's name above each message.
     */
    public Logger setShowThread() {
        // setShowThread takes no argument, so once set the thread line stays for every later
        // message.
        this.showThread = true;
        return this;
    }

    public Logger setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    /**
     * How many frames above the first caller are skipped (for wrappers such as LogHelper).
     */
    public Logger setMethodOffset(int methodOffset) {
        this.methodOffset = Math.max(0, methodOffset);
        return this;
    }

    public static void d(String message, Object... args) {
        instance.print(Log.DEBUG, format(message, args));
    }

    public static void i(String message, Object... args) {
        instance.print(Log.INFO, format(message, args));
    }

    /**
     * Logs any object by its string form (a map, a JSON text, a URL).
     */
    public static void log(Object object) {
        instance.print(Log.DEBUG, String.valueOf(object));
    }

    /**
     * Logs a format string with its arguments.
     */
    public static void log(String message, Object... args) {
        instance.print(Log.DEBUG, format(message, args));
    }

    /**
     * A null message prints "null". With no args the message is returned untouched, so a lone % is
     * printed as is. A format mismatch falls back to the message plus each argument after a space:
     * format("x=%d", "a") gives "x=%d a".
     */
    private static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            StringBuilder builder = new StringBuilder(message);
            for (Object arg : args) {
                builder.append(' ').append(arg);
            }
            return builder.toString();
        }
    }

    private void print(int priority, String message) {
        if (logLevel == LogLevel.NONE) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (showThread) {
            builder.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        if (methodCount > 0) {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            // With methodCount 2 and methodOffset 1, if the first caller sits at index 4, the loop
            // prints indices 5 and 6. The trace.length bound stops it early near the bottom of the
            // stack.
            int start = firstCallerIndex(trace) + methodOffset;
            for (int i = start; i < trace.length && i < start + methodCount; i++) {
                StackTraceElement element = trace[i];
                builder.append(element.getClassName()).append('.').append(element.getMethodName())
                        .append(" (").append(element.getFileName()).append(':')
                        .append(element.getLineNumber()).append(")\n");
            }
        }
        builder.append(message);
        // Log.println writes the whole text, header lines included, as one entry at the given
        // priority.
        Log.println(priority, TAG, builder.toString());
    }

    /**
     * The index of the first frame outside this class and the thread's own getStackTrace.
     */
    private static int firstCallerIndex(StackTraceElement[] trace) {
        // The scan waits until it has seen a Logger frame, so frames above it such as
        // getStackTrace are skipped; the first non-Logger frame after that is the caller. If none
        // is found, trace.length makes print add no frames.
        boolean inLogger = false;
        for (int i = 0; i < trace.length; i++) {
            boolean isLogger = Logger.class.getName().equals(trace[i].getClassName());
            if (isLogger) {
                inLogger = true;
            } else if (inLogger) {
                return i;
            }
        }
        return trace.length;
    }
}
