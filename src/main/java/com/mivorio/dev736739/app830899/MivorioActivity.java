package com.mivorio.dev736739.app830899;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

/**
 * Base of the app's screens: content, app bar, Up to the parent screen, detail styles, the screen
 * view report and the delayed ad load.
 */
public abstract class MivorioActivity extends AppCompatActivity
{
    private static final String TAG = "MivorioActivity";
    /**
     * How long after the screen shows onDelayedAdLoad is called.
     */
    static final long AD_LOAD_DELAY_MILLIS = 3000;

    /**
     * Built with the activity on the main thread, so the delayed ad load runs on the main thread
     * too.
     */
    private final Handler handler = new Handler();
    private final Runnable delayedAdLoad = new Runnable()
    {
        @Override
        public void run()
        {
            onDelayedAdLoad();
        }
    };

    /**
     * Answers whether the activity has a parent screen to go Up to.
     */
    public static class ParentHelper
    {
        public boolean isParentReachable(final MivorioActivity activity, final String variant)
        {
            return findParentClass(activity) != null;
        }

        /**
         * The first class named in the activity's parent list that exists and is not its own.
         */
        static Class<?> findParentClass(final MivorioActivity activity)
        {
            for (String name : activity.getParentClassNamesArray())
            {
                // Skips the activity's own class, so Up never reopens the screen it is leaving.
                if (name.equals(activity.getClass().getName()))
                {
                    continue;
                }
                try
                {
                    // The first name that loads wins, so the order of the array sets the priority.
                    return Class.forName(name);
                } catch (ClassNotFoundException ex)
                {
                    // Not part of this build; try the next one.
                }
            }
            // Null when every name is this class or missing from the build.
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Applied before super.onCreate, so the detail style is part of the theme before any view
        // is inflated.
        if (isDetailActivity())
        {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        if (getHandleCustomWindowColor())
        {
            getWindow().setBackgroundDrawableResource(R.color.window_background);
        }
        setContentView();

        ActionBar bar = getSupportActionBar();
        if (bar != null)
        {
            if (isToolbarEnabled())
            {
                bar.show();
                // The arrow shows only when the subclass says a parent can be reached;
                // onOptionsItemSelected checks the same method.
                bar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else
            {
                bar.hide();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i(TAG, "Screen view: " + getActivityTitleForAnalytics() + " (" + getActivityTypeForAnalytics() + ")");
        // Posted on every resume and removed on every pause, so the load runs only after 3000 ms
        // in front and never for a screen that left sooner.
        handler.postDelayed(delayedAdLoad, AD_LOAD_DELAY_MILLIS);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        handler.removeCallbacks(delayedAdLoad);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home && isParentReachable())
        {
            // The found class must be non-null whenever isParentReachable answers true.
            Intent intent = new Intent(this, ParentHelper.findParentClass(this));
            // CLEAR_TOP brings back the parent already in the task instead of stacking another
            // copy, and finish removes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int resId)
    {
        ActionBar bar = getSupportActionBar();
        if (bar != null)
        {
            bar.setTitle(resId);
        }
    }

    /**
     * The style a detail screen lays over the app theme.
     */
    protected int getDetailOverridesResId()
    {
        // Subclasses return another style to change what a detail screen looks like.
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called some time after the screen shows, to load its ad again.
     */
    public void onDelayedAdLoad()
    {
    }

    /**
     * Sets the screen's layout.
     */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /**
     * True when this base colours the window itself.
     */
    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();
}
