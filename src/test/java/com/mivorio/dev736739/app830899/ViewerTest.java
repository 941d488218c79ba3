/*
 * Tests the photo viewer Gallery161106_Content: the page it opens on, caption toggling, sharing,
 * copying a photo for use as wallpaper, the permission flow and toasts. Most tests start the
 * viewer through Loading.start, which waits until its images are loaded. Pages are reached through
 * the pager adapter's fragment references, and context menus are built from the current page's
 * photo view. Wallpaper checks compare the copies written under Pictures with the assets read
 * directly. Glide is reset after every test.
 */
package com.mivorio.dev736739.app830899;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws ReflectiveOperationException
    {
        Loading.resetGlide();
    }

    private static Intent opening(final int index)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery161106_Content.class);
        // A negative index leaves out the index_position extra, so the viewer's default position
        // can be tested.
        return index < 0 ? intent : intent.putExtra("index_position", index);
    }

    private static Gallery161106_Content open(final int index) throws InterruptedException
    {
        return Loading.start(Gallery161106_Content.class, opening(index));
    }

    private static View page(final Gallery161106_Content viewer, final int position)
    {
        // fragmentRefs maps a pager position to a reference to its fragment. The fragment's view
        // is the page's root.
        return viewer.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private static int captions(final Gallery161106_Content viewer, final int position)
    {
        return page(viewer, position).findViewById(R.id.caption_panel).getVisibility();
    }

    /**
     * Builds the context menu as a long press on the current page's photo would. It checks the
     * header title and returns the first item in the given group.
     */
    private static MenuItem contextItem(final Gallery161106_Content viewer, final int group)
    {
        ContextMenuBuilder menu = new ContextMenuBuilder(viewer);
        page(viewer, viewer.viewPager.getCurrentItem()).findViewById(R.id.photo).createContextMenu(menu);
        assertEquals(viewer.getString(R.string.photo_context_menu_title), menu.getHeaderTitle().toString());
        return Loading.item(menu, group);
    }

    /**
     * Unwraps the chooser: the inner intent must be an ACTION_SEND of image/jpeg, and its stream
     * URI is returned.
     */
    private static Uri sharedStream(final Intent chooser)
    {
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        return share.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private byte[] asset(final String name) throws Exception
    {
        return app.getAssets().open(Loading.ASSET_DIR + name).readAllBytes();
    }

    @Test
    public void opensOnTheChosenPhotoWithItsTitleAndCaption() throws Exception
    {
        Gallery161106_Content viewer = open(2);

        assertEquals(2, viewer.viewPager.getCurrentItem());
        View page = page(viewer, 2);
        assertEquals("Blue Bridge", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A blue piece under a bridge.", ((TextView) page.findViewById(R.id.caption)).getText().toString());
        assertNotNull(((ImageView) page.findViewById(R.id.photo)).getDrawable());
        assertEquals(View.VISIBLE, captions(viewer, 2));

        // Without the extra, the viewer starts at position 0.
        assertEquals(0, open(-1).viewPager.getCurrentItem());
    }

    @Test
    public void captionsToggleOnLivePagesAndOutliveRecreation() throws Exception
    {
        // A controller is kept instead of using Loading.start so the activity can be recreated
        // later.
        ActivityController<Gallery161106_Content> controller
            = Robolectric.buildActivity(Gallery161106_Content.class, opening(1)).setup();
        Gallery161106_Content viewer = controller.get();
        // A RoboMenuItem carrying only the captions id is passed as if the menu item were tapped.
        MenuItem toggle = new RoboMenuItem(R.id.captions);

        assertTrue(viewer.onOptionsItemSelected(toggle));
        // With the pager on position 1, ViewPager's default offscreen limit of 1 keeps pages 0 and
        // 2 alive as well. So one toggle must hide captions on all three pages.
        for (int position = 0; position < 3; position++)
        {
            assertEquals(View.GONE, captions(viewer, position));
        }
        // The second toggle shows the captions again.
        viewer.onOptionsItemSelected(toggle);
        assertEquals(View.VISIBLE, captions(viewer, 1));
        assertEquals(View.VISIBLE, captions(viewer, 2));

        // The third toggle hides them. The recreated viewer must still hide them on its current
        // page, so the setting survives recreation.
        viewer.onOptionsItemSelected(toggle);
        viewer = controller.recreate().get();
        // Recreation loads the images again, so the test waits before reading the page views.
        Loading.awaitImages(viewer.getWindow().getDecorView());
        assertEquals(View.GONE, captions(viewer, viewer.viewPager.getCurrentItem()));
    }

    @Test
    public void sharesTheCurrentPhotoFromOptionsAndContextMenu() throws Exception
    {
        Gallery161106_Content viewer = open(1);
        // Position 1 shows photo_02.jpg, shared through the provider URI of that asset.
        Uri expected = Uri.parse(Loading.PROVIDER_URI + Loading.ASSET_DIR + "photo_02.jpg");

        MenuBuilder options = new MenuBuilder(viewer);
        viewer.onCreateOptionsMenu(options);
        assertTrue(viewer.onOptionsItemSelected(options.findItem(R.id.share)));
        assertEquals(expected, sharedStream(shadowOf(viewer).getNextStartedActivity()));

        // Group 3 of the photo's context menu is the share action.
        assertTrue(viewer.onContextItemSelected(contextItem(viewer, 3)));
        assertEquals(expected, sharedStream(shadowOf(viewer).getNextStartedActivity()));
    }

    @Test
    public void setsTheCurrentPhotoAsWallpaperFromOptionsAndContextMenu() throws Exception
    {
        // The permission is granted up front, so the copy happens at once with no dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery161106_Content viewer = open(1);

        assertTrue(viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper)));
        assertArrayEquals(asset("photo_02.jpg"), Files.readAllBytes(Loading.wallpaperCopy("wallpaper.jpg").toPath()));
        Intent attach = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());

        // Switches to page 2 without animation, then waits for its image.
        viewer.viewPager.setCurrentItem(2, false);
        Loading.awaitImages(viewer.getWindow().getDecorView());
        // MediaStore answers with one row whose id is 7, so the attach data must be
        // EXTERNAL_CONTENT_URI followed by /7.
        RoboCursor scanned = Loading.mediaStoreRow(viewer.getContentResolver());
        assertTrue(viewer.onContextItemSelected(contextItem(viewer, 1)));
        // Because wallpaper.jpg already exists from the first step, this copy is written to
        // wallpaper1.jpg.
        assertArrayEquals(asset("photo_03.jpg"), Files.readAllBytes(Loading.wallpaperCopy("wallpaper1.jpg").toPath()));
        attach = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", attach.getData().toString());
        // The cursor from the MediaStore lookup must be closed once it has been read.
        assertTrue(scanned.isClosed());
    }

    @Test
    public void failedCopyShowsTheFailureToastAndOffersNothing() throws Exception
    {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain file sits where the wallpaper folder goes, so the copy cannot be written.
        Loading.blockWallpaperFolder();
        Gallery161106_Content viewer = open(0);

        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));

        // After a failed copy no activity is started; only the failure toast appears.
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertEquals(viewer.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionResultSetsThePageCurrentThenAndOnlyWhenGranted() throws Exception
    {
        Gallery161106_Content viewer = open(0);
        // With a rationale requested, the viewer shows an explanation dialog before asking for the
        // permission.
        shadowOf(viewer.getPackageManager())
            .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the dialog's click handler run. After the negative button,
        // no permission request may follow.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(viewer).getLastRequestedPermission());

        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the positive button, the permission is requested with request code 2.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // An empty result and a denied result for code 2 must both leave no copy behind.
        viewer.onRequestPermissionsResult(2, permissions, new int[0]);
        viewer.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(Loading.wallpaperCopy("wallpaper.jpg").exists());

        // The granted result copies the page that is current when the result arrives (position 2,
        // photo_03.jpg), not the page current when the request was made.
        viewer.viewPager.setCurrentItem(2, false);
        viewer.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset("photo_03.jpg"), Files.readAllBytes(Loading.wallpaperCopy("wallpaper.jpg").toPath()));
    }

    @Test
    public void directSetShowsTheToastOnceWhenNoAppTakesThePhoto() throws Exception
    {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes startActivity throw when no app resolves the intent, so the
        // viewer must set the wallpaper directly.
        shadowOf(app).checkActivities(true);
        Gallery161106_Content viewer = open(0);

        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        viewer.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        viewer.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Idling the main looper delivers both wallpaper-changed broadcasts.
        shadowOf(Looper.getMainLooper()).idle();

        // Two broadcasts arrive, yet exactly one toast may appear, and it must be the success
        // message.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(viewer.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
