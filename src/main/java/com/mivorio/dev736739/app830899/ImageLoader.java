package com.mivorio.dev736739.app830899;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Keeps decoded photos by asset path, and starts a load for those it doesn't have yet.
 */
public class ImageLoader
{
    private static ImageLoader instance;

    private final Context context;
    /**
     * Sized in bytes: an eighth of what the VM may use.
     */
    private final LruCache<String, BitmapDrawable> cache
        = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8))
    {
        @Override
        protected int sizeOf(final String key, final BitmapDrawable value)
        {
            // Counts bytes to match the byte budget the cache is sized with. A 100x100 ARGB_8888
            // bitmap counts 40,000.
            return value.getBitmap().getByteCount();
        }
    };

    private ImageLoader(final Context context)
    {
        // Holds the application context, so a loader kept in the static field does not keep any
        // one screen alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The loader of the running application, shared by the grid's thumbnails.
     */
    public static synchronized ImageLoader getInstance(final Context context)
    {
        // A different Application context, as each Robolectric test brings, replaces the loader
        // and its whole cache.
        if ((instance == null) || (instance.context != context.getApplicationContext()))
        {
            instance = create(context);
        }
        return instance;
    }

    /**
     * A loader with a cache of its own.
     */
    public static ImageLoader create(final Context context)
    {
        return new ImageLoader(context);
    }

    /**
     * Returns the drawable already loaded for assetPath; otherwise starts task and returns null.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ThumbnailLoadTask task)
    {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null)
        {
            // The task fills the cache and, if the view still waits, the view. Until then the
            // caller gets null and shows nothing.
            task.start(this);
        }
        return drawable;
    }

    Context getContext()
    {
        return context;
    }

    void put(final String assetPath, final BitmapDrawable drawable)
    {
        cache.put(assetPath, drawable);
    }
}
