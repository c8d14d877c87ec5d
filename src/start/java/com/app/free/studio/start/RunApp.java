package com.app.free.studio.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start: runs {@link StartLockScreen} under Robolectric and exits (Robolectric's main thread is not a
 * daemon, so exec:java would otherwise wait for it forever).
 */
public class RunApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartLockScreen.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit code is 0 only when there were no failures. Exiting also ends the non-daemon
        // thread.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
