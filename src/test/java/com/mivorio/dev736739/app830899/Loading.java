package com.mivorio.dev736739.app830899;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Glide decodes on its own threads and hands results to the main looper, which Robolectric runs
 * only when asked.
 */
final class Loading
{
    private Loading()
    {
    }

    /**
     * Runs the main looper until no image view under root waits for its image (its tag is set
     * while it waits).
     */
    static void awaitImages(final View root) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 20000;
        do
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (!waiting(root))
            {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("images still loading");
    }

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
