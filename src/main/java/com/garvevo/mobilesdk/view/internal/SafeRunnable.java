/*
 * Base Runnable that runs the subclass's safeRun and catches any Exception it throws, so the
 * exception does not propagate to the caller. The exception goes to a subclass's onException
 * override, or is logged when the subclass does not override it.
 */
package com.garvevo.mobilesdk.view.internal;

import com.garvevo.mobilesdk.log.GarvevoLogger;

public abstract class SafeRunnable implements Runnable {

    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(SafeRunnable.class);


    @Override
    public final void run() {

        try {
            safeRun();
        } catch (Exception e) {
            handleException(e);
        }
    }

    protected final void handleException(Exception e) {

        try {
            String onExceptionMethod = "onException";
            // getMethod finds the public onException on the runtime class; if the declaring class
            // is still SafeRunnable, no subclass overrode it, so the exception is logged.
            if (getClass().getMethod(onExceptionMethod, Exception.class).getDeclaringClass()
                    .equals(SafeRunnable.class)) {
                LOGGER.e("Runnable encountered an exception.", e);
            } else {
                onException(e);
            }
        } catch (Exception ex) {
            LOGGER.e("Runnable encountered an exception.", ex);
            LOGGER.e("Runnable encountered an exception.", e);
        }
    }

    public void onException(Exception e) {
    }

    public abstract void safeRun();

}
