package com.mivorio.dev736739.app830899;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The viewer's pager.
 */
public class PhotoViewPager extends ViewPager
{
    /**
     * A page waiting to be selected; the screen clears it once a page is.
     */
    Integer pendingSelection;

    /**
     * The constructor with attributes is the one layout inflation calls; the other serves code
     * that builds the pager itself.
     */
    public PhotoViewPager(final Context context)
    {
        super(context);
    }

    public PhotoViewPager(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }
}
