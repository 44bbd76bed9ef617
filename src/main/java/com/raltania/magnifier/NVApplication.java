/*
 * Stores the Application object in a static field in onCreate, so getContext() gives code without
 * a Context one to use; before Application.onCreate runs it returns null.
 */
package com.raltania.magnifier;

import android.app.Application;
import android.content.Context;

public class NVApplication extends Application {

    private static NVApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
