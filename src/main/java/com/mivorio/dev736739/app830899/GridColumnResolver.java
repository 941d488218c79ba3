package com.mivorio.dev736739.app830899;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Works out how many grid columns suit the current screen.
 */
public final class GridColumnResolver
{
    /**
     * The narrowest width, in dp, a column is given.
     */
    private static final int MIN_COLUMN_WIDTH_DP = 120;

    private GridColumnResolver()
    {
    }

    public static int resolve(final Context context)
    {
        Configuration config = context.getResources().getConfiguration();
        // Only whole columns of at least 120dp count. A 360dp-wide screen gets 3 columns, and
        // anything under 240dp gets 1.
        return Math.max(1, config.screenWidthDp / MIN_COLUMN_WIDTH_DP);
    }
}
