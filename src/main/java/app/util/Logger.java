/*
 * Routes app logging through one replaceable Printer, gated by the AppConfig.debug flag. Each
 * logging entry point, including the many alias names, forwards to one of the five level methods
 * or to logException, and these delegate to the current printer. The default printer formats a
 * message only when logging is enabled and writes it to android.util.Log at the matching level.
 * setDebugEnabled writes the shared flag, which the default printer reads on every call, so the
 * change applies to the next message.
 */
package app.util;

import android.util.Log;

import app.push.AppConfig;

public final class Logger {
    /**
     * Each method checks isEnabled before formatting, so String.format does not run for suppressed
     * messages.
     */
    private static final Printer defaultPrinter = new Printer() {
        @Override
        public void warn(String tag, String format, Object... args) {
            if (isEnabled()) {
                Log.w(tag, formatMessage(format, args));
            }
        }

        @Override
        public boolean isEnabled() {
            // The flag is read live on each call rather than cached.
            return AppConfig.debug;
        }

        @Override
        public void error(String tag, String format, Object... args) {
            if (isEnabled()) {
                Log.e(tag, formatMessage(format, args));
            }
        }

        @Override
        public void verbose(String tag, String format, Object... args) {
            if (isEnabled()) {
                Log.v(tag, formatMessage(format, args));
            }
        }

        @Override
        public void info(String tag, String format, Object... args) {
            if (isEnabled()) {
                Log.i(tag, formatMessage(format, args));
            }
        }

        @Override
        public void debug(String tag, String format, Object... args) {
            if (isEnabled()) {
                Log.d(tag, formatMessage(format, args));
            }
        }
    };

    /**
     * Non-final and package-private, so code in app.util can install another Printer; every static
     * method reads this field at call time.
     */
    static Printer printer = defaultPrinter;

    public static void error(String tag, String format, Object... args) {
        printer.error(tag, format, args);
    }

    /**
     * e and the tag form of logError go to error level, while each Throwable overload (logError,
     * error, exception, printException, printStackTrace, logThrowable) ends in logException.
     */
    public static void e(String tag, String format, Object... args) {
        error(tag, format, args);
    }

    public static void logError(Throwable e) {
        logException(e);
    }

    public static void logError(String tag, String format, Object... args) {
        error(tag, format, args);
    }

    public static void error(Throwable e) {
        logException(e);
    }

    public static void exception(Throwable e) {
        logException(e);
    }

    public static void printException(Throwable e) {
        logException(e);
    }

    public static void printStackTrace(Throwable e) {
        logException(e);
    }

    public static void logThrowable(Throwable e) {
        logException(e);
    }

    /**
     * Traces go out at error level under the fixed tag PushException, and the trace string is
     * built only when the printer is enabled. Because no args are passed, formatMessage returns
     * the trace unchanged, so a % sign in an exception message is not read as a format specifier.
     */
    public static void logException(Throwable e) {
        if (printer.isEnabled()) {
            String stackTraceString = Log.getStackTraceString(e);
            printer.error("PushException", stackTraceString);
        }
    }

    private static String formatMessage(String format, Object... args) {
        // With null or empty args the format is logged as is: info(tag, "50% done") prints
        // unchanged, while info(tag, "best: %s", "gps") becomes "best: gps".
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    public static void info(String tag, String format, Object... args) {
        printer.info(tag, format, args);
    }

    public static void debug(String tag, String format, Object... args) {
        printer.debug(tag, format, args);
    }

    /**
     * d, log, logFormat, logDebug, debugFormat, trace and print are aliases that all end at debug
     * level.
     */
    public static void d(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void log(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void logFormat(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void logDebug(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void debugFormat(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void trace(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void print(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        info(tag, format, args);
    }

    /**
     * isDebug and isDebugEnabled are synonyms, and all three ask the current printer rather than
     * AppConfig directly.
     */
    public static boolean isEnabled() {
        return printer.isEnabled();
    }

    public static boolean isDebug() {
        return isEnabled();
    }

    public static boolean isDebugEnabled() {
        return isEnabled();
    }

    /**
     * This writes the shared AppConfig.debug flag that the default printer consults; a replacement
     * printer sees the change only if its own isEnabled reads that flag.
     */
    public static void setDebugEnabled(boolean enabled, int level) {
        AppConfig.debug = enabled;
    }

    public static void verbose(String tag, String format, Object... args) {
        printer.verbose(tag, format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        printer.warn(tag, format, args);
    }

    /**
     * Implementations receive the raw format and args and decide for themselves whether and how to
     * format them.
     */
    public interface Printer {
        void warn(String tag, String format, Object... args);

        boolean isEnabled();

        void error(String tag, String format, Object... args);

        void verbose(String tag, String format, Object... args);

        void info(String tag, String format, Object... args);

        void debug(String tag, String format, Object... args);
    }
}
