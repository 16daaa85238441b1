/*
 * Keeps the application context in a static field set in onCreate. The platform creates the
 * Application before any activity, so getContext gives null only before that point.
 */
package com.calrafen.privacyguard;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for Device, which builds itself from the installed packages.
 */
public class PrivacyGuardApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
