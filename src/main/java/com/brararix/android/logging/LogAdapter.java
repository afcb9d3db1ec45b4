/*
 * Routes the game's logging backend to Android's Log under the fixed tag "MD". The level picks the
 * Log method, and the message is prefixed with the canonical class name of the supplied object
 * when there is one. Opening and closing need no work.
 */
package com.brararix.android.logging;

import android.util.Log;

import app.util.log.LogBackend;
import app.util.log.LogLevel;

public class LogAdapter implements LogBackend {

    @Override
    public void open() {

    }

    @Override
    public void write(
            final LogLevel level,
            final String message,
            final Object object,
            final Throwable cause
    ) {
        // ERROR maps to Log.e and WARN to Log.w. Every other level falls through to Log.i.
        switch (level) {
            case ERROR:
                // With an object of class com.x.Foo and message "hi" this logs "[com.x.Foo]: hi".
                // A null object gives the bare message, and a class without a canonical name logs
                // as "[null]: ".
                Log.e("MD", (object != null ? "[" + object.getClass().getCanonicalName() + "]: " : "") + message, cause);
                break;
            case WARN:
                Log.w("MD", (object != null ? "[" + object.getClass().getCanonicalName() + "]: " : "") + message, cause);
                break;
            default:
                Log.i("MD", (object != null ? "[" + object.getClass().getCanonicalName() + "]: " : "") + message, cause);
                break;
        }
    }

    @Override
    public void close() {

    }
}
