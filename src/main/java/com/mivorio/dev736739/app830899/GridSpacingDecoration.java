/*
 * Converts a dp spacing to pixels once, at construction, and gives every cell the same inset on
 * all four sides. Two neighbouring cells therefore add up to the full spacing between them, while
 * the grid's outer edge gets only half.
 */
package com.mivorio.dev736739.app830899;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spaces a grid's cells evenly: each cell gets half the spacing on every side.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration
{
    private final int halfSpacing;

    public GridSpacingDecoration(final Context context, final float spacingDp)
    {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics());
        // The dp value has already been scaled by display density, so 8dp at density 2 is 16px and
        // halfSpacing is 8. Math.round handles an odd pixel count: 9px gives 4.5, which rounds to
        // 5.
        halfSpacing = Math.round(px / 2);
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                               final RecyclerView.State state)
    {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
