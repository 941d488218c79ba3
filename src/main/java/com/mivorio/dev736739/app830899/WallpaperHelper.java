package com.mivorio.dev736739.app830899;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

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
        // Asks about images in general, not one file type.
        intent.setType("image/*");
        return resolves(intent);
    }

    /**
     * True when the device has a wallpaper picker to fall back on.
     */
    public static boolean canHandleFallback()
    {
        // Callers check this first; with no picker, startActivity in handleFallback throws.
        return resolves(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * Opens the device's wallpaper picker.
     */
    public static void handleFallback(final Activity activity)
    {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * True when startActivity can reach an activity for intent.
     */
    private static boolean resolves(final Intent intent)
    {
        // MATCH_DEFAULT_ONLY counts only activities with CATEGORY_DEFAULT, the only kind an
        // implicit startActivity reaches.
        return !MivorioApplication.getInstance().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
