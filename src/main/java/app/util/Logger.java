package app.util;

import app.logging.LogSink;

/**
 * Static logging entry point of the whole app; every message goes through one LogSink.
 */
public class Logger {

    /**
     * Created once when the class loads and shared by every static method.
     */
    private static final LogSink sink = new app.logging.Logger();

    /**
     * log writes at debug level, exactly like debug.
     */
    public static void log(String tag, String msg) {
        sink.debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        sink.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        sink.info(tag, msg);
    }

    public static void error(String tag, String msg) {
        sink.error(tag, msg);
    }
}
