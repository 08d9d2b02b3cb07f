/*
 * Initializes OpenInstall with the application context when the process starts, before any
 * activity is created.
 */
package com.altalia.deadlysquad;

import android.app.Application;

import com.fm.openinstall.OpenInstall;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        OpenInstall.init(getApplicationContext());
    }
}
