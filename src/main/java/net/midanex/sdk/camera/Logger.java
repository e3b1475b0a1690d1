package net.midanex.sdk.camera;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * A tagged logger writing through android.util.Log. Messages with arguments are String.format
 * patterns (%s, %d, %f); a message without arguments is written as it is.
 */
public final class Logger {

    /**
     * The SDK's own log tags.
     */
    public enum LogTag {
        SINK, SCREEN_SHARE, CAMERA, ENGINE
    }

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger get(String tag) {
        return new Logger(tag);
    }

    public static Logger get(LogTag tag) {
        return new Logger(tag.name());
    }

    /**
     * True when the tag logs at debug level (see Log.isLoggable).
     */
    public boolean isDebugEnabled() {
        return isLoggable(Log.DEBUG);
    }

    /**
     * True when the tag logs the verbose traces written by {@link #log(String, Object...)}.
     */
    public boolean isEnabled() {
        return isLoggable(Log.VERBOSE);
    }

    public void log(String message) {
        Log.v(tag, message);
    }

    public void log(String format, Object... args) {
        Log.v(tag, format(format, args));
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void debug(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void debug(String message, Throwable error) {
        Log.d(tag, message, error);
    }

    public void debugError(Throwable error) {
        Log.d(tag, String.valueOf(error), error);
    }

    public void info(String message) {
        Log.i(tag, message);
    }

    public void info(String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public void warn(String message) {
        Log.w(tag, message);
    }

    public void warn(String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public void error(String message) {
        Log.e(tag, message);
    }

    public void error(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public void error(String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public void error(Throwable error) {
        Log.e(tag, String.valueOf(error), error);
    }

    private boolean isLoggable(int level) {
        try {
            return Log.isLoggable(tag, level);
        } catch (IllegalArgumentException tagTooLong) {
            // Older platforms reject tags longer than 23 characters; such a tag logs at INFO and up.
            return level >= Log.INFO;
        }
    }

    /**
     * A pattern that does not match its arguments is written as it is, followed by the arguments.
     */
    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (IllegalFormatException e) {
            StringBuilder builder = new StringBuilder(format);
            for (Object arg : args) {
                builder.append(' ').append(arg);
            }
            return builder.toString();
        }
    }
}
