/*
 * Tests behaviour the grid (Gallery161106) and the viewer (Gallery161106_Content) inherit from
 * MivorioActivity, under Robolectric. The tests cover whether the app bar shows with a title and
 * an Up button, the intent Up sends, and the ad banner after create and again after the delayed
 * reload. Each test starts its screens through Loading.start, and Loading.resetGlide runs after
 * every test.
 */
package com.mivorio.dev736739.app830899;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseScreenTest
{
    @After
    public void tearDown() throws ReflectiveOperationException
    {
        Loading.resetGlide();
    }

    private static boolean showsUp(final ActionBar bar)
    {
        // DISPLAY_HOME_AS_UP is the option bit that setDisplayHomeAsUpEnabled sets;
        // MivorioActivity.onCreate passes it isParentReachable().
        return (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private static void assertBanner(final MivorioActivity screen)
    {
        LinearLayout ad = (LinearLayout) screen.findViewById(R.id.contentAdLayout);
        assertEquals(1, ad.getChildCount());
        // A banner means exactly one child view, a TextView holding AdLoader.PLACEHOLDER_TEXT.
        assertEquals(AdLoader.PLACEHOLDER_TEXT, ((TextView) ad.getChildAt(0)).getText().toString());
    }

    @Test
    public void gridOpensWithItsTitleAndNoUp() throws Exception
    {
        ActionBar bar = Loading.start(Gallery161106.class, new Intent()).getSupportActionBar();

        assertTrue(bar.isShowing());
        assertEquals("Graffiti Gallery", bar.getTitle().toString());
        // The grid has no parent screen, so no Up arrow shows.
        assertEquals(false, showsUp(bar));
    }

    @Test
    public void viewerUpReturnsToTheGrid() throws Exception
    {
        Gallery161106_Content viewer = Loading.start(Gallery161106_Content.class,
                new Intent(RuntimeEnvironment.getApplication(), Gallery161106_Content.class));
        assertTrue(showsUp(viewer.getSupportActionBar()));

        // A home press goes through MivorioActivity.onOptionsItemSelected. That method resolves
        // the parent with findParentClass, starts it with CLEAR_TOP and finishes the viewer, all
        // checked below.
        assertTrue(viewer.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));

        Intent up = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Gallery161106.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void bothScreensShowTheBannerAfterCreateAndAgainAfterTheDelayedLoad() throws Exception
    {
        MivorioActivity[] screens = {
            Loading.start(Gallery161106.class, new Intent()),
            Loading.start(Gallery161106_Content.class,
                new Intent(RuntimeEnvironment.getApplication(), Gallery161106_Content.class))
        };
        for (MivorioActivity screen : screens)
        {
            assertBanner(screen);
            ((LinearLayout) screen.findViewById(R.id.contentAdLayout)).removeAllViews();
        }

        // Advancing the main looper by AD_LOAD_DELAY_MILLIS runs the Runnable that onResume
        // posted, which calls onDelayedAdLoad on each screen.
        ShadowLooper.idleMainLooper(MivorioActivity.AD_LOAD_DELAY_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);

        for (MivorioActivity screen : screens)
        {
            assertBanner(screen);
        }
    }
}
