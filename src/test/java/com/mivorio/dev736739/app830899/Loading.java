package com.mivorio.dev736739.app830899;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.GlideReset;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts screens and waits for their images. Glide decodes on its own threads and hands results
 * to the main looper, which Robolectric runs only when asked.
 */
final class Loading
{
    /**
     * Tests build expected content URIs from these two strings, so they must match the provider's
     * authority and the asset folder.
     */
    static final String PROVIDER_URI = "content://com.mivorio.dev736739.app830899.provider.FileAssetProvider/";
    static final String ASSET_DIR = "Gallery161106/gallery_830899_736739_161106/";

    private Loading()
    {
    }

    /**
     * Creates, starts and resumes the screen, then waits for its images.
     */
    static <T extends Activity> T start(final Class<T> screen, final Intent intent) throws InterruptedException
    {
        // setup() creates, starts, resumes and shows the screen, so its views exist before the
        // wait.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        awaitImages(activity.getWindow().getDecorView());
        return activity;
    }

    /**
     * Glide keeps the first test's Application; each test ends with this.
     */
    static void resetGlide() throws ReflectiveOperationException
    {
        GlideReset.tearDown();
    }

    /**
     * Runs the main looper until no image view under root waits for its image (its tag is set
     * while it waits).
     */
    static void awaitImages(final View root) throws InterruptedException
    {
        // Gives up after 20 seconds with an AssertionError rather than hanging the test run.
        long end = System.currentTimeMillis() + 20000;
        do
        {
            // idle() runs only tasks already posted; Glide threads may post more later, hence the
            // loop and short sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (!waiting(root))
            {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("images still loading");
    }

    /**
     * The first item of a menu in the given group.
     */
    static MenuItem item(final Menu menu, final int group)
    {
        // Returns only the first match; an empty menu or a group with no item fails the test.
        for (int i = 0; i < menu.size(); i++)
        {
            if (menu.getItem(i).getGroupId() == group)
            {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no item in group " + group);
    }

    /**
     * Where the screens copy a photo before it becomes the wallpaper.
     */
    static File wallpaperCopy(final String name)
    {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Theme Graffiti Wallpaper"), name);
    }

    /**
     * Puts a file where the wallpaper folder goes, so no copy can be written there.
     */
    static void blockWallpaperFolder() throws IOException
    {
        // The name "wallpaper.jpg" only serves to reach the folder, which is its parent.
        File folder = wallpaperCopy("wallpaper.jpg").getParentFile();
        folder.getParentFile().mkdirs();
        // A plain file with the folder's name makes a later mkdirs for it fail.
        folder.createNewFile();
    }

    /**
     * Makes MediaStore answer every image query with one row, id 7.
     */
    static RoboCursor mediaStoreRow(final ContentResolver resolver)
    {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media._ID));
        // One row whose id is 7, so the expected image URI ends in "/7".
        cursor.setResults(new Object[][]{{7}});
        shadowOf(resolver).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor);
        return cursor;
    }

    /**
     * Depth first. Any ImageView with a tag counts as waiting, even one that is not visible.
     */
    private static boolean waiting(final View view)
    {
        if (view instanceof ImageView && view.getTag() != null)
        {
            return true;
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                if (waiting(group.getChildAt(i)))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
