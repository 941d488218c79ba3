/*
 * A RecyclerView that drops its adapter when it is detached from the window, so the adapter and
 * its item views are let go together with the list.
 */
package com.mivorio.dev736739.app830899;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView
{
    public DetachingRecyclerView(Context context)
    {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // The detach must run first; swapAdapter with null and true then removes the current views
        // and recycles them.
        swapAdapter(null, true);
    }
}
