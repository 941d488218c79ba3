package com.bumptech.glide;

/**
 * Glide keeps one instance per process, made with the first Application it saw; each Robolectric
 * test has an Application of its own.
 */
public final class GlideReset
{
    private GlideReset()
    {
    }

    public static void tearDown()
    {
        Glide.tearDown();
    }
}
