/*
 * Lazily creates one shared instance under the class lock, which keeps the Context for later
 * lookups; getContext returns null until setContext has run.
 */
package com.tp.adx.sdk.common;

import android.content.Context;

/**
 * Holds the application Context that the SDK's caller sets once.
 */
public class GlobalInner {

    private static GlobalInner instance;

    private Context context;

    public static synchronized GlobalInner getInstance() {
        if (instance == null) {
            instance = new GlobalInner();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // Keeps the application Context rather than the one passed in; a null argument throws
        // here.
        this.context = context.getApplicationContext();
    }
}
