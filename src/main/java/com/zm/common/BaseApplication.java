package com.zm.common;

import android.app.Application;

/** The framework's application: keeps the instance reachable as {@code app} / {@code getApp()} and starts {@link Kue}. */
public class BaseApplication extends Application {
    public static Application app;

    public static Application getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        // Set before Kue and super.onCreate, so start-up code can already reach app.
        app = this;
        Kue.Companion.setKue(new Kue(this));
        super.onCreate();
    }
}
