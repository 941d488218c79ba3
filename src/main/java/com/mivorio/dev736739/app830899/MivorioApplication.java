package com.mivorio.dev736739.app830899;

import android.app.Application;

/**
 * The app's Application; code without a context of its own reaches resources through it.
 */
public class MivorioApplication extends Application
{
    private static MivorioApplication instance;

    public static MivorioApplication getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Application.onCreate runs before any activity is created. Until then getInstance returns
        // null.
        instance = this;
    }
}
