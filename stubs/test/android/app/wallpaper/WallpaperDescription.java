/*
 * Stand-in for a platform class of Android 16 that the SDK 35 android-all jar lacks. Robolectric
 * 4.18.1's WallpaperManager shadow names it in its method signatures, so without it no
 * WallpaperManager call can run on SDK 35. Used by the tests and the start command only.
 */
package android.app.wallpaper;

/**
 * Empty, unlike the Android class, which is Parcelable.
 */
public final class WallpaperDescription
{
}
