package com.mivorio.dev736739.app830899;

import android.app.Activity;
import android.content.Intent;

/**
 * Decides, from what the device has installed, how a photo becomes the wallpaper when the
 * screens cannot simply hand it to an app through ACTION_ATTACH_DATA.
 */
public final class WallpaperHelper
{
    private WallpaperHelper()
    {
    }

    /**
     * True when some app takes an image through ACTION_ATTACH_DATA ("set as").
     */
    public static boolean isSetAsSupported()
    {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setType("image/*");
        return resolves(intent);
    }

    /**
     * True when the device has a wallpaper picker to fall back on.
     */
    public static boolean canHandleFallback()
    {
        return resolves(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * Opens the device's wallpaper picker.
     */
    public static void handleFallback(final Activity activity)
    {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }

    private static boolean resolves(final Intent intent)
    {
        return !MivorioApplication.getInstance().getPackageManager()
                .queryIntentActivities(intent, 0).isEmpty();
    }
}
