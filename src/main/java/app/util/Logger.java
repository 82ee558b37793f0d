package app.util;

import android.util.Log;

import app.push.sdk.core.AppConfig;

public final class Logger {
    private static final Printer defaultPrinter = new Printer() {
        @Override
        public void warn(String tag, String format, Object... args) {
            if (isEnabled()) {
                Log.w(tag, formatMessage(format, args));
            }
        }

        @Override
        public boolean isEnabled() {
            return AppConfig.isDebug;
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
    };

    static Printer printer = defaultPrinter;

    public static void error(String tag, String format, Object... args) {
        printer.error(tag, format, args);
    }

    public static void logException(Throwable e) {
        if (printer.isEnabled()) {
            String stackTraceString = Log.getStackTraceString(e);
            printer.error("PushException", stackTraceString);
        }
    }

    private static String formatMessage(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    public static void info(String tag, String format, Object... args) {
        printer.info(tag, format, args);
    }

    public static void verbose(String tag, String format, Object... args) {
        printer.verbose(tag, format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        printer.warn(tag, format, args);
    }

    public interface Printer {
        void warn(String tag, String format, Object... args);

        boolean isEnabled();

        void error(String tag, String format, Object... args);

        void verbose(String tag, String format, Object... args);

        void info(String tag, String format, Object... args);
    }
}
