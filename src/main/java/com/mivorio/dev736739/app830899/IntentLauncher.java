package com.mivorio.dev736739.app830899;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Intents and device checks shared by the screens.
 */
public final class IntentLauncher
{
    private IntentLauncher()
    {
    }

    /**
     * True when this device does not let apps set the wallpaper.
     */
    public static boolean isWallpaperDisabled()
    {
        // Needs MivorioApplication.onCreate to have run, since getInstance returns null before
        // that.
        WallpaperManager wm = WallpaperManager.getInstance(MivorioApplication.getInstance());
        // isSetWallpaperAllowed exists from API 24 and isWallpaperSupported from API 23. Below 23
        // the wallpaper always counts as enabled.
        if (Build.VERSION.SDK_INT >= 24)
        {
            return !wm.isWallpaperSupported() || !wm.isSetWallpaperAllowed();
        }
        return Build.VERSION.SDK_INT >= 23 && !wm.isWallpaperSupported();
    }

    /**
     * Starts, from the given context, an email to address with the given subject and text.
     */
    public static void sendEmail(final Context context, final String address, final String subject,
                                 final String text)
    {
        // SENDTO with a mailto URI limits the choice to apps that send email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(intent);
    }
}
