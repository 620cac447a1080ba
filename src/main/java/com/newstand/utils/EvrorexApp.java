package com.newstand.utils;

import android.app.Application;
import android.content.Context;

/** The application: sets the folder that editions are downloaded under. */
public class EvrorexApp extends Application {
    public static String ROOT_DIRECTORY;
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Values reads resources through this static, so it must be set first.
        context = this;
        ROOT_DIRECTORY = getFilesDir().getAbsolutePath();
    }
}
