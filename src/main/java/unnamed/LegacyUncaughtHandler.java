/*
 * Passes an uncaught exception to the platform's uncaught-exception pre-handler, but only on
 * Android API levels 26 and 27. On those levels the handler is fetched by reflection through
 * Thread.getUncaughtExceptionPreHandler. The method lookup runs once and its result, possibly
 * null, is cached in _preHandler. On any other API level handleUncaught does nothing.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class LegacyUncaughtHandler extends AbstractContextElement implements ExceptionHandler {
    /**
     * Holding this means the lookup hasn't run; null means it ran and found no usable method.
     */
    private volatile Object _preHandler = this;

    public LegacyUncaughtHandler() {
        super(ContextKeys.EXCEPTION_HANDLER_KEY);
    }

    public final void handleUncaught(Throwable exception) throws IllegalAccessException, InvocationTargetException {
        Thread.UncaughtExceptionHandler invoke = null;
        if(Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28) {
            Object caught = this._preHandler;
            Method uncaughtExceptionPreHandler;
            if(caught != this) {
                uncaughtExceptionPreHandler = (Method)caught;
            } else {
                // the lookup result is cached, including a failed one
                try {
                    uncaughtExceptionPreHandler = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                    int modifiers = uncaughtExceptionPreHandler.getModifiers();
                    // The method is invoked with a null receiver below, so it must be public and
                    // static.
                    if(!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers)) {
                        uncaughtExceptionPreHandler = (Method)null;
                    }
                } catch (Throwable e) {
                    uncaughtExceptionPreHandler = (Method)null;
                }

                this._preHandler = uncaughtExceptionPreHandler;
            }

            // Reflection errors from invoke reach the caller. A result that isn't an
            // UncaughtExceptionHandler, null included, is skipped.
            Object preHandler = uncaughtExceptionPreHandler != null?uncaughtExceptionPreHandler.invoke((Object)null, new Object[0]):null;
            if(preHandler instanceof Thread.UncaughtExceptionHandler) {
                invoke = (Thread.UncaughtExceptionHandler)preHandler;
            }

            if(invoke != null) {
                invoke.uncaughtException(Thread.currentThread(), exception);
            }
        }

    }
}
