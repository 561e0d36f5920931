package unnamed;

/**
 * The app's handler of uncaught exceptions: the crash is logged and reported (when crash reports
 * are on), then handed to the handler that was in place before, which ends the process.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            ExceptionLogger.log("Uncaught exception in thread " + thread.getName(), throwable);
            CrashReporter.getInstance().recordCrash(throwable);
        } catch (Throwable ignored) {
            // Reporting must never hide the original crash
        }
        if (previousHandler != null && previousHandler != this) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
