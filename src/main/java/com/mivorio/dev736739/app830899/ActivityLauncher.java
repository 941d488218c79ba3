package com.mivorio.dev736739.app830899;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens on behalf of other screens.
 */
public final class ActivityLauncher
{
    private ActivityLauncher()
    {
    }

    /**
     * Adds no flags of its own: the intent starts exactly as the caller built it.
     */
    public static void launch(final Activity activity, final Intent intent)
    {
        activity.startActivity(intent);
    }
}
