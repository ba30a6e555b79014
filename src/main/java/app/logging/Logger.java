/*
 * Passes log calls to android.util.Log when a message's priority reaches the minimum level chosen
 * at construction, or when Log.isLoggable enables its tag at that priority. Two-argument methods
 * hand a null throwable to their three-argument forms, and printLevel goes through printIfEnabled
 * without forcing.
 */
package app.logging;

import android.util.Log;

public class Logger implements LogSink {
    private int level;

    public Logger() {
        // By default info, warn and error messages are printed and debug and verbose are not.
        level = Log.INFO;
    }

    /**
     * Stored without a range check; a value above Log.ERROR, such as Log.ASSERT, leaves only the
     * tags the system enables printing.
     */
    public Logger(int level) {
        this.level = level;
    }


    @Override
    public void printLevel(int priority, String tag, String message) {
        printIfEnabled(priority, tag, message, false);
    }

    @Override
    public void info(String tag, String msg) {
        info(tag, msg, null);
    }

    @Override
    public void warn(String tag, String msg, Throwable tr) {
        if (isLoggable(tag, Log.WARN))
            Log.w(tag, msg, tr);
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        // The parameter shadows the field, hence this.level. Log priorities rise from VERBOSE to
        // ERROR, so with level INFO a DEBUG call fails the first test and prints only if the
        // system enables the tag at DEBUG.
        return this.level <= level || Log.isLoggable(tag, level);
    }

    @Override
    public void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    @Override
    public void debug(String tag, String msg, Throwable tr) {
        if (isLoggable(tag, Log.DEBUG))
            Log.d(tag, msg, tr);
    }

    @Override
    public void verbose(String tag, String msg) {
        verbose(tag, msg, null);
    }

    @Override
    public void error(String tag, String msg, Throwable tr) {
        if (isLoggable(tag, Log.ERROR))
            Log.e(tag, msg, tr);
    }

    @Override
    public void warn(String tag, String msg) {
        warn(tag, msg, null);
    }


    @Override
    public void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public void info(String tag, String msg, Throwable tr) {
        if (isLoggable(tag, Log.INFO))
            Log.i(tag, msg, tr);
    }

    public void verbose(String tag, String msg, Throwable tr) {
        if (isLoggable(tag, Log.VERBOSE))
            Log.v(tag, msg, tr);
    }

    public void printIfEnabled(int priority, String tag, String message, boolean isForce) {
        // isForce skips both checks, so the message prints whatever the level.
        if (isForce || isLoggable(tag, priority)) {
            Log.println(priority, tag, message);
        }
    }
}
