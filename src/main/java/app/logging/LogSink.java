/*
 * Declares the calls that the app's logging goes through: one method per level, some also taking a
 * throwable, a raw call by numeric priority, and a check whether a tag logs at a level.
 */
package app.logging;

/**
 * Destination of log messages by priority; Logger writes it to android.util.Log.
 */
public interface LogSink {

    void printLevel(int priority, String tag, String message);

    boolean isLoggable(String tag, int level);

    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void debug(String tag, String msg, Throwable tr);

    void info(String tag, String msg);

    void warn(String tag, String msg);

    void warn(String tag, String msg, Throwable tr);

    void error(String tag, String msg);

    void error(String tag, String msg, Throwable tr);
}
