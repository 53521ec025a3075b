/*
 * Stores itself in a static field during onCreate, so any code can reach the application as an
 * instance or a Context, then initialises AppPaths.
 */
package com.wellavan.dhcloud.app;

import android.app.Application;
import android.content.Context;

import app.config.AppPaths;

/**
 * Application 基类, 持有全局实例
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before AppPaths.init runs; both getters return null until onCreate has run.
        instance = this;
        AppPaths.init(this);
    }
}
