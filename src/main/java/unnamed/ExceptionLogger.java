package unnamed;

import android.util.Log;

/**
 * Logs an exception with a message, and hands it to the error reports.
 */
public final class ExceptionLogger {
    private ExceptionLogger() {
    }

    public static void log(String message, Throwable throwable) {
        Log.e(Constants.TAG, message, throwable);
        ErrorReporter.log(message);
        ErrorReporter.report(throwable);
    }
}
