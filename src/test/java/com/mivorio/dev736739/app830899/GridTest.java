/*
 * Tests the grid screen under Robolectric. Before each test a fresh Gallery161106 starts and its
 * RecyclerView is looked up. The tests drive thumbnails, taps, the long-press context menu, the
 * storage-permission flow behind setting a wallpaper, the wallpaper-changed broadcast and
 * teardown. They assert on started intents, dialogs, toasts, copied files and MediaStore inserts.
 * Menu entries are picked with Loading.item, and every permission request and result in the
 * wallpaper flow uses request code 2.
 */
package com.mivorio.dev736739.app830899;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GridTest
{
    private Gallery161106 grid;
    private RecyclerView recycler;

    @Before
    public void startGrid() throws Exception
    {
        grid = Loading.start(Gallery161106.class, new Intent());
        recycler = (RecyclerView) grid.findViewById(R.id.recycler);
    }

    @After
    public void tearDown() throws ReflectiveOperationException
    {
        Loading.resetGlide();
    }

    private ImageView thumbnail(final int position)
    {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this helper only suits cells that are on screen.
        return (ImageView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    /**
     * The long-press menu of cell position, as the framework builds it.
     */
    private ContextMenuBuilder contextMenu(final int position)
    {
        ContextMenuBuilder menu = new ContextMenuBuilder(grid);
        // Filling a ContextMenuBuilder from the item view runs the same menu creation a long press
        // would, without needing a real touch.
        recycler.findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
        return menu;
    }

    @Test
    public void showsEveryThumbnailLoadedInArgb8888AndCachesIt()
    {
        // The adapter must hold one cell per entry of the photo index array.
        String[] files = grid.getResources().getStringArray(R.array.Gallery161106_photo_index_files);
        assertEquals(files.length, recycler.getAdapter().getItemCount());
        for (int i = 0; i < files.length; i++)
        {
            BitmapDrawable drawable = (BitmapDrawable) thumbnail(i).getDrawable();
            assertNotNull("thumbnail " + i, drawable);
            // Each cell must already show a decoded bitmap, and its config must be ARGB_8888.
            assertEquals(Bitmap.Config.ARGB_8888, drawable.getBitmap().getConfig());
        }

        // Binding a freshly created holder to position 0 repeats the bind that a recycled view
        // would get.
        RecyclerView.ViewHolder holder = recycler.getAdapter().createViewHolder(recycler, 0);
        recycler.getAdapter().bindViewHolder(holder, 0);
        ImageView rebound = (ImageView) holder.itemView.findViewById(R.id.thumbnail);
        // assertSame requires the very instance held in ImageLoader's cache, not an equal second
        // decode. The null tag follows the rule in ThumbnailLoadTask that a view showing its photo
        // carries no pending path.
        assertSame(thumbnail(0).getDrawable(), rebound.getDrawable());
        assertNull(rebound.getTag());
    }

    @Test
    public void tapOpensTheViewerAtThatPhoto()
    {
        // Position 2 is clicked, so the intent must carry 2 as index_position and CLEAR_TOP.
        recycler.findViewHolderForAdapterPosition(2).itemView.performClick();

        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery161106_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("index_position", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void longPressSharesThePhotoThroughTheProvider()
    {
        ContextMenuBuilder menu = contextMenu(1);
        assertEquals(grid.getString(R.string.photo_context_menu_title), menu.getHeaderTitle().toString());
        // Both entries carry the pressed cell's position as their item id. Here that is 1, and 870
        // shows that position 1 is photo_02.jpg.
        assertEquals(1, Loading.item(menu, 1).getItemId());
        assertEquals(1, Loading.item(menu, 3).getItemId());

        // Choosing the share entry must report the item as handled.
        assertTrue(grid.onContextItemSelected(Loading.item(menu, 3)));

        Intent chooser = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // The stream URI is built from the provider URI, then the asset directory, then the file
        // name.
        assertEquals(Uri.parse(Loading.PROVIDER_URI + Loading.ASSET_DIR + "photo_02.jpg"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void rationaleDialogAsksOnlyFromItsPositiveButton()
    {
        // With the rationale flag set, choosing wallpaper shows a dialog before any permission
        // request.
        shadowOf(grid.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        grid.onContextItemSelected(Loading.item(contextMenu(0), 1));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets any work the button posted run before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The negative button must request nothing.
        assertNull(shadowOf(grid).getLastRequestedPermission());

        grid.onContextItemSelected(Loading.item(contextMenu(0), 1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only the positive button goes on to request the permission, with code 2.
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
    }

    @Test
    public void grantedPermissionExportsUniqueCopiesAndOffersThemToSetAs() throws Exception
    {
        // Position 2 maps to photo_03.jpg, as the length check below relies on.
        grid.onContextItemSelected(Loading.item(contextMenu(2), 1));
        // A granted result for code 2 carries on with the wallpaper the dialog-free path
        // requested.
        grid.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        File copy = Loading.wallpaperCopy("wallpaper.jpg");
        assertTrue(copy.exists());
        // The copy must have exactly the asset's byte length, so the whole file was written.
        assertEquals(grid.getAssets().openFd(Loading.ASSET_DIR + "photo_03.jpg").getLength(), copy.length());
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The data handed to ACTION_ATTACH_DATA is a MediaStore images URI, not a file path.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        // The MediaStore insert records the copy's absolute path in the DATA column.
        assertEquals(copy.getAbsolutePath(), shadowOf(grid.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DATA));

        // With the permission now granted up front, the second choice skips the request entirely.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RoboCursor scanned = Loading.mediaStoreRow(grid.getContentResolver());
        grid.onContextItemSelected(Loading.item(contextMenu(2), 1));
        // The earlier wallpaper.jpg still exists, so the second copy must take the next free name,
        // wallpaper1.jpg.
        assertTrue(Loading.wallpaperCopy("wallpaper1.jpg").exists());
        attach = shadowOf(grid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // This time the attach URI must end in /7, the row set up by Loading.mediaStoreRow.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", attach.getData().toString());
        // The cursor returned by Loading.mediaStoreRow must end up closed.
        assertTrue(scanned.isClosed());
    }

    @Test
    public void failedCopyShowsTheFailureToastAndOffersNothing() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted and the folder blocked, the copy is the step that fails.
        Loading.blockWallpaperFolder();

        grid.onContextItemSelected(Loading.item(contextMenu(0), 1));

        // A failed copy starts no chooser or picker.
        assertNull(shadowOf(grid).getNextStartedActivity());
        // A failed copy shows the failure toast instead.
        assertEquals(grid.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wallpaperAsksForPermissionAndADeniedOrCancelledResultSetsNothing()
    {
        // Without the permission, choosing wallpaper is still reported as handled, and the request
        // goes out.
        assertTrue(grid.onContextItemSelected(Loading.item(contextMenu(0), 1)));
        ShadowActivity.PermissionsRequest request = shadowOf(grid).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(2, request.requestCode);
        // Robolectric records the permission request as a started ACTION_REQUEST_PERMISSIONS
        // intent. Reading it here consumes it, so the check at the end sees only later starts.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(grid).getNextStartedActivity().getAction());
        grid.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Empty arrays are what a cancelled request delivers; like a denial, they must start
        // nothing.
        grid.onRequestPermissionsResult(2, new String[0], new int[0]);

        // Neither result may write the copy.
        assertFalse(Loading.wallpaperCopy("wallpaper.jpg").exists());
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void directSetShowsTheToastOnceWhenNoAppTakesThePhoto()
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes startActivity fail when no activity resolves. Here no app
        // takes the photo, so the screen must set the wallpaper itself.
        shadowOf(app).checkActivities(true);
        // A wallpaper change before any set was started must not toast.
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        grid.onContextItemSelected(Loading.item(contextMenu(0), 1));
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Two change broadcasts after one set must still give a single success toast.
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(grid.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wallpaperPickerIsTheFallbackWhenNoAppTakesThePhoto()
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) again makes startActivity fail when no activity resolves.
        shadowOf(app).checkActivities(true);
        ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.Pick");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        // CATEGORY_DEFAULT is needed because WallpaperHelper.resolves queries with
        // MATCH_DEFAULT_ONLY. Without it, canHandleFallback would see no picker.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);

        grid.onContextItemSelected(Loading.item(contextMenu(0), 1));
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // With no app taking the photo, the registered picker is opened through
        // ACTION_SET_WALLPAPER.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(grid).getNextStartedActivity().getAction());
        // The broadcast after opening the picker must not show the success toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void menuItemWithoutPositionIsLeftToTheFramework()
    {
        ContextMenuBuilder menu = new ContextMenuBuilder(grid);
        // Item id -1 stands for no cell position, while group 3 and the share title are otherwise
        // ordinary.
        MenuItem unplaced = menu.add(3, -1, 0, R.string.photo_context_menu_share);
        // Such an item must be reported as unhandled, and nothing may start.
        assertFalse(grid.onContextItemSelected(unplaced));
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void destroyedGridReleasesItsAdapter()
    {
        // A separate controller gives this test full control over the lifecycle, independent of
        // the grid started before each test.
        ActivityController<Gallery161106> controller = Robolectric.buildActivity(Gallery161106.class).setup();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recycler);
        assertNotNull(list.getAdapter());

        controller.pause().stop().destroy();

        // Destroying the screen must detach the adapter from the RecyclerView.
        assertNull(list.getAdapter());
    }
}
