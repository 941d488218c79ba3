package com.bumptech.glide;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.lang.reflect.Field;

/**
 * Glide keeps one instance per process, made with the first Application it saw, and one request
 * manager for the application bound to it; each Robolectric test has an Application of its own,
 * and a load left running at a test's end would never finish for the next one.
 */
public final class GlideReset
{
    private GlideReset()
    {
    }

    public static void tearDown() throws ReflectiveOperationException
    {
        // Drops the process-wide Glide, so the next test builds one with its own Application.
        Glide.tearDown();
        // The private field name must match the Glide on the test classpath; otherwise this throws
        // NoSuchFieldException.
        Field applicationManager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        applicationManager.setAccessible(true);
        // Nulled so the next request for the application gets a new manager, bound to the new
        // Application.
        applicationManager.set(RequestManagerRetriever.get(), null);
    }
}
