/*
 * Runs the same test method in two roles, chosen by the crashChild system property. The parent
 * starts a child JVM on the same classpath and collects its merged output. It then checks the
 * child's log and exit status.
 */
package com.syritec.superdeals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import unnamed.CrashHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The handler ends the process, so this test runs itself again in a child JVM ("crashChild" set):
 * there the app starts as usual, a thread throws, and the parent reads what the child logged and
 * how it ended.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsSentAsCrashEventAndEndsProcess() throws Exception {
        // In the child this call does not return normally: either the crash handler ends the
        // process or fail throws.
        if (Boolean.getBoolean("crashChild")) {
            crashInChild();
        }
        Process child = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "-DcrashChild=true", "-Drobolectric.usePreinstrumentedJars=false",
                "org.junit.runner.JUnitCore", CrashHandlerTest.class.getName())
                .redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = child.getInputStream();
        byte[] buffer = new byte[8192];
        // Reads until the child closes its output; read then returns -1 and the loop ends.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        assertTrue(child.waitFor(5, TimeUnit.MINUTES));
        String log = out.toString("UTF-8");
        // Passing the log as the message shows the child's output when this fails. Exit value 0
        // means the child process ended with status 0 instead of JUnitCore reporting a failure.
        assertEquals(log, 0, child.exitValue());
        assertTrue(log, log.contains("hitType=event category=dataAnalytics action=crash label=java.lang.IllegalStateException: boom"));
        assertFalse(log, log.contains("still running"));
    }

    private static void crashInChild() throws Exception {
        // Sends Robolectric's log to stdout, which the parent reads, so the logged analytics hit
        // appears in its output.
        ShadowLog.stream = System.out;
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        new Thread(new Runnable() {
            public void run() {
                throw new IllegalStateException("boom");
            }
        }).start();
        // Gives the handler twenty seconds to end the process; if the child is still alive, fail
        // prints "still running", which the parent rejects.
        Thread.sleep(20000);
        fail("still running");
    }
}
