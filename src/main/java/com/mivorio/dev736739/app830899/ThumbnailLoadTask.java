package com.mivorio.dev736739.app830899;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads one asset through Glide, which decodes it off the main thread, then caches it in the
 * loader that started the task and shows it in the view that still waits for it.
 */
public class ThumbnailLoadTask extends SimpleTarget<Bitmap>
{
    private final ImageView imageView;
    private final String assetPath;
    private ImageLoader loader;

    public ThumbnailLoadTask(final ImageView imageView, final String assetPath)
    {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    void start(final ImageLoader loader)
    {
        // Kept so the bitmap goes into the cache of the loader that started the task.
        this.loader = loader;
        // With the application context, Glide ties the request to the app rather than to a screen,
        // so the request survives a screen stopping.
        Glide.with(loader.getContext())
            .load(Uri.parse("file:///android_asset/" + assetPath))
            .asBitmap()
            .into(this);
    }

    @Override
    public void onResourceReady(final Bitmap bitmap, final GlideAnimation<? super Bitmap> animation)
    {
        // Glide calls this on the main thread, so the cache and the view need no lock here.
        BitmapDrawable drawable = new BitmapDrawable(loader.getContext().getResources(), bitmap);
        // Cached even when the view has moved on, so the next bind of this path finds it at once.
        loader.put(assetPath, drawable);
        // The adapter retags a recycled view for another file, and clears the tag once it is shown.
        if (assetPath.equals(imageView.getTag()))
        {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
