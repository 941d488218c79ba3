/*
 * Stand-in for the ad service: no ad service is part of this build. It fills a screen's ad layout
 * with one plain placeholder banner and touches no network.
 */
package com.mivorio.dev736739.app830899;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivorio.dev736739.app830899.ads.AdConfig;

public final class AdLoader
{
    public static final String PLACEHOLDER_TEXT = "Advertisement";

    private AdLoader()
    {
    }

    public static void loadBanner(final Activity activity, final LinearLayout layout)
    {
        loadAd(activity, layout, AdConfig.CONTENT);
    }

    /**
     * Replaces what layout holds with the placeholder banner.
     */
    public static void loadAd(final Activity activity, final LinearLayout layout, final AdConfig config)
    {
        if (layout == null)
        {
            return;
        }
        layout.removeAllViews();
        TextView banner = new TextView(activity);
        banner.setText(PLACEHOLDER_TEXT);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(0xFFFFE082);
        int padding = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        banner.setPadding(padding, padding, padding, padding);
        layout.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
