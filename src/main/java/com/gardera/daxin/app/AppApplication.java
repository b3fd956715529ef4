package com.gardera.daxin.app;

import android.app.Application;

/** The application named in the manifest; callers reach it through getInstance(). */
public final class AppApplication extends Application {

    private static AppApplication sInstance;

    public static AppApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
