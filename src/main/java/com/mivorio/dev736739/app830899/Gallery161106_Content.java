/*
 * Shows a swipeable gallery of photos bundled as app assets, with captions the user can toggle and
 * options to share a photo or set it as wallpaper. PhotoPagerAdapter builds one
 * PhotoViewerFragment per entry of the photo file array and keeps weak references to them, so a
 * caption toggle can reach every page that is still alive. The caption state survives recreation
 * through the "CaptionState" bundle key. Setting a wallpaper first checks the storage permission.
 * It then either streams the asset straight to WallpaperManager, or copies it into public
 * Pictures, registers it with MediaStore and offers an ACTION_ATTACH_DATA chooser. A receiver
 * lives from onCreate to onDestroy and shows a success toast when a wallpaper change arrives while
 * a direct set is pending.
 */
package com.mivorio.dev736739.app830899;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev736739.app830899.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery161106_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper serves every instance of this activity; only isParentReachable uses
     * it.
     */
    private static MivorioActivity.ParentHelper parentHelper = new MivorioActivity.ParentHelper();
    PhotoViewPager viewPager;
    int selectedIndex = -1;
    /**
     * Starts true and nothing in this class changes it, so onCreate always looks for a start page
     * in the intent extras.
     */
    private boolean scrollToIndexOnStart = true;
    /**
     * Read once when the activity is constructed; it gates the wallpaper menu entries, the
     * context-menu action and setPhotoAsWallpaper.
     */
    private boolean wallpaperEnabled = !IntentLauncher.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Raised only just before a direct WallpaperManager.setStream call. It is cleared on
     * IOException or when the receiver shows its toast, so the toast follows only changes this
     * screen started.
     */
    private boolean wallpaperPending = false;
    /**
     * This initial value is replaced in onCreate by the saved bundle value (default true), or by
     * captionsEnabled on a fresh start.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Stays null until onCreate creates it, before the adapter is attached, because getItem hands
     * it to every fragment it builds.
     */
    private ImageLoader imageLoader = null;

    /**
     * Set to 2 by checkPermissionAndSetWallpaper before any request, so the dialog callback and
     * onRequestPermissionsResult use the same code.
     */
    private int permissionRequestCode;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the storage request. On a grant, the wallpaper is set for the page that is
        // current when the result arrives. An empty result array or a denial does nothing.
        switch (requestCode) {
            case 2: {
                if ((grantResults.length > 0) && (grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED)) {
                    setPhotoAsWallpaper(this.viewPager.getCurrentItem());
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private Uri copyPhotoToPictures(int index, boolean isWallpaper) {
        Uri targetFileUri = null;
        File targetFile = null;

        String assetPath = getPhotoAssetPath(index);
        if (assetPath != "") {
            Uri sourceFileUri = Uri.parse(assetPath);
            if (sourceFileUri != null) {
                String targetFileName = sourceFileUri.getLastPathSegment();
                // The suffix keeps its dot, e.g. ".jpg" from "sea.jpg".
                String targetFileNameSuffix = targetFileName.substring(targetFileName.lastIndexOf("."));

                if (isWallpaper) {
                    if ((targetFileName == null) || ("".equals(targetFileName))) {
                        targetFileName = "wallpaper";
                        targetFileNameSuffix = ".jpg";

                    } else {
                        targetFileNameSuffix = targetFileName.substring(targetFileName.lastIndexOf("."));
                        targetFileName = "wallpaper";
                    }
                } else {
                    if ((targetFileName == null) || ("".equals(targetFileName))) {
                        targetFileName = "image";
                        targetFileNameSuffix = ".jpg";
                    }
                }

                // API 8 and later ask the platform for the public Pictures directory; older
                // versions build the same path by hand from the external storage root.
                File targetFolder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Theme Graffiti Wallpaper") :
                        new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Theme Graffiti Wallpaper");

                // The result of mkdirs is not checked; if the folder cannot be made, opening the
                // output file throws and the copy below returns null.
                if (!targetFolder.exists()) {
                    targetFolder.mkdirs();
                }

                String targetFileUriStr = targetFolder.getAbsolutePath();
                if (targetFileUriStr != null) {
                    targetFileUriStr = buildUniqueFileUri(targetFileUriStr, targetFileName, targetFileNameSuffix);
                }

                if (targetFileUriStr != null) {
                    targetFileUri = Uri.parse(targetFileUriStr);

                    if (targetFileUri != null) {
                        targetFile = new File(targetFileUri.getPath());
                    }
                }

                if (targetFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed; for a compressed one
                        // it throws, which lands in the catch below.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), targetFile);

                        // The scan broadcast makes the new file visible to media apps;
                        // setPhotoAsWallpaper later looks it up in MediaStore by path.
                        Intent rescanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetFileUri);
                        this.sendBroadcast(rescanIntent);

                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }

        return targetFileUri;
    }

    private static String buildUniqueFileUri(String targetFolder, String targetFileNamePrefix, String targetFileNameSuffix) {
        File targetFile = null;
        int fileNameSuffix = 0;

        String targetFileName = targetFileNamePrefix + targetFileNameSuffix;
        do {
            targetFile = new File(targetFolder, targetFileName);
            if (targetFile.exists()) {
                targetFileName = targetFileNamePrefix + (++fileNameSuffix) + targetFileNameSuffix;
            } else {
                break;
            }
        } while (true);

        return "file://" + targetFolder + File.separator + targetFileName;
    }

    /**
     * If WRITE_EXTERNAL_STORAGE is already held, the wallpaper is set for the current page at
     * once. Otherwise the permission is requested, after a rationale dialog when the platform asks
     * for one. The answer arrives in onRequestPermissionsResult under code 2.
     */
    private void checkPermissionAndSetWallpaper() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

                String message = getString(R.string.file_save_permission_request);
                AlertDialog.Builder permissionDialog = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // OK passes BUTTON_POSITIVE, so only this case asks for the
                                    // permission.
                                    case Dialog.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery161106_Content.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery161106_Content.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });
                // show() returns at once; the request happens later, from the button callback.
                permissionDialog.create()
                        .show();

            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            this.setPhotoAsWallpaper(this.viewPager.getCurrentItem());
        }
    }

    /**
     * Out-of-range indexes are ignored, which lets the scroll callback safely pass position + 1 on
     * the last page. instantiateItem returns the adapter's existing fragment for that position, or
     * creates one.
     */
    private void updateFragmentCaptions(int index, boolean captionsVisible, boolean animate) {
        if ((index >= 0) && (index < this.pagerAdapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    /**
     * Inner rather than static, so it can read and clear the activity's wallpaperPending flag. Any
     * wallpaper change broadcast while the flag is set counts as success.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery161106_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery161106_Content.this.wallpaperPending = false;
            }
        }
    }


    /**
     * FragmentStatePagerAdapter can destroy off-screen fragments and keep only their saved state.
     * fragmentRefs records, per position, the fragment last returned by instantiateItem, so
     * onOptionsItemSelected can update live pages without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Entries are cleared but never removed, so the map holds one key for each position shown
         * so far, and a cleared reference yields null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clearing the reference stops the caption loop from reaching a fragment the adapter
            // has dropped.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        /**
         * Builds the page from three parallel arrays indexed by position; the title and caption
         * arrays must be at least as long as the file array that getCount uses. The asset path has
         * the same folder-plus-name form that getPhotoAssetPath produces. The fragment starts with
         * the current captionsVisible, so pages created after a toggle already match. Returns null
         * only when the resources or an array is null.
         */
        @Override
        public final Fragment getItem(int position) {
            String photoUrl = null;
            String photoTitle = null;
            String photoCaption = null;
            Resources resources = Gallery161106_Content.this.getResources();

            if (resources != null) {
                String[] photoUrls = resources.getStringArray(R.array.Gallery161106_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery161106_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery161106_photo_captions);

                if ((photoUrls != null) && (photoTitles != null) && (photoCaptions != null)) {
                    photoUrl = "Gallery161106/gallery_830899_736739_161106/" + photoUrls[position];
                    photoTitle = photoTitles[position];
                    photoCaption = photoCaptions[position];

                    return PhotoViewerFragment.newInstance(photoUrl, photoTitle, photoCaption,
                            Gallery161106_Content.this.captionsVisible, Gallery161106_Content.this.imageLoader);
                }
            }

            return null;
        }

        @Override
        public final int getCount() {
            // Only the file array decides the page count.
            return Gallery161106_Content.this.getResources().getStringArray(R.array.Gallery161106_photo_files).length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns an existing or restored fragment when it has one and calls
            // getItem only otherwise, so recording the result here covers both cases.
            Object fragment = super.instantiateItem(container, position);

            if (fragment != null) {
                PhotoViewerFragment cachedFragment = (PhotoViewerFragment) fragment;
                // Any older reference for this position is cleared before it is replaced.
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(cachedFragment));
            }

            return fragment;
        }
    }

    PhotoPagerAdapter pagerAdapter;

    /**
     * Fires during scrolling, while pages position and position + 1 are both partly visible. Both
     * get the current caption state without animation.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.updateFragmentCaptions(position, this.captionsVisible, false);
        this.updateFragmentCaptions(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        // A real selection has happened, so the pager no longer needs its pendingSelection; the
        // newly selected page gets the current caption state without animation.
        this.viewPager.pendingSelection = null;
        this.updateFragmentCaptions(position, this.captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery161106_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart and leaves any other style as
        // the superclass chose it.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return Gallery161106_Content.parentHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items are told apart by group id, because onCreateContextMenu gives every item id 0.
        // Group 2 is consumed with no action, and any other group goes to the superclass.
        int index = this.viewPager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1: // Set as wallpaper
                    if (this.wallpaperEnabled) {
                        // wallpaperEnabled is checked again here, not only when the menu is built.
                        this.checkPermissionAndSetWallpaper();
                    }
                    return true;
                case 2:
                    return true;
                case 3: // Share
                    if (this.shareEnabled) {
                        Intent shareIntent = createShareIntent(index);
                        if (shareIntent != null) {
                            Gallery161106_Content.this.startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        this.setToolbarTitle(R.string.Gallery161106_activity_title);

        if (b != null) {
            // Saved state takes precedence; a bundle without the key means captions are shown.
            this.captionsVisible = b.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsEnabled;
        }

        // Must run before the adapter is attached below, because getItem passes the loader to each
        // fragment it creates.
        this.imageLoader = ImageLoader.create(this);

        IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Stays registered for the activity's whole life; onDestroy unregisters it.
        this.registerReceiver(this.wallpaperChangeReceiver, wallpaperChangeFilter);

        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());

        this.viewPager = findViewById(R.id.pager);

        // 16 dp in pixels, e.g. 32 px at a display density of 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        viewPager.setAdapter(this.pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (this.scrollToIndexOnStart) {
            Bundle extras = this.getIntent().getExtras();
            int scrollPosition = -1;

            if (extras != null) {
                // The caller passes the start page as "index_position". A missing extra or -1
                // leaves the pager on page 0, and false makes the jump without animation.
                scrollPosition = extras.getInt("index_position", -1);

            }

            if (scrollPosition != -1) {
                this.viewPager.setCurrentItem(scrollPosition, false);
            }
        }

        // onDelayedAdLoad repeats this call into the same container.
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Every item gets id 0 and order 0; onContextItemSelected tells them apart by group id, 1
        // for wallpaper and 3 for share.
        int id = 0;
        int order = 0;

        if (this.wallpaperEnabled) {
            menu.add(1, id, order, R.string.photo_context_menu_wallpaper);
        }

        if (this.shareEnabled) {
            menu.add(3, id, order, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflated items are removed when their feature is off, while the share item is added in
        // code below.
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (this.shareEnabled) {

            // Uses group 0 and the R.id.share id that onOptionsItemSelected matches, and shows it
            // as a toolbar action with its own icon.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int index = -1;
        switch (item.getItemId()) {
            case R.id.captions:
                // Only the current page animates the change. Other live pages switch without
                // animation, and pages that are not alive pick up the new state from getItem when
                // they are created.
                this.captionsVisible = !this.captionsVisible;
                index = this.viewPager.getCurrentItem();
                this.updateFragmentCaptions(index, this.captionsVisible, true);
                PhotoViewerFragment fragment = null;
                // Every position up to getCount is visited, but only fragments still reachable
                // through a reference are updated; the current page is skipped because it was
                // handled above.
                for (int i = 0, iSize = this.pagerAdapter.getCount(); i < iSize; i++) {
                    WeakReference<Fragment> ref = this.pagerAdapter.fragmentRefs.get(i);
                    fragment = (ref != null) ? (PhotoViewerFragment) ref.get() : null;
                    if ((i != index) && (fragment != null)) {
                        fragment.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                result = true;
                break;

            case R.id.share:
                index = this.viewPager.getCurrentItem();
                Intent shareIntent = createShareIntent(index);
                Gallery161106_Content.this.startActivity(shareIntent);
                result = true;
                break;

            case R.id.set_as_wallpaper:
                this.checkPermissionAndSetWallpaper();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle b) {
        // Runs before the superclass restores views, and sets the same value onCreate already read
        // from this bundle.
        if (b != null) {
            this.captionsVisible = b.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(b);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        if (b != null) {
            // Stored under the key that onCreate and onRestoreInstanceState read back.
            b.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Copies the descriptor's bytes into localFile through an 8 KB buffer. FileOutputStream
     * creates or truncates the file. Both streams are closed in finally, and an IOException from
     * the copy or from closing is logged and passed on to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File localFile) throws IOException {
        InputStream is = null;
        BufferedOutputStream bos = null;
        try {
            int b;
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(afd.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(localFile));
            // Each read reports how many bytes it filled, and only that many are written. For a
            // 20000-byte asset this could be 8192, 8192 and 3616 bytes, then -1 ends the loop.
            while ((b = is.read(buffer)) != -1) {
                bos.write(buffer, 0, b);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Builds an ACTION_SEND chooser whose EXTRA_STREAM is the FileAssetProvider content Uri
     * followed by the asset path. The type is image/jpeg whatever the file's extension. Returns
     * null when sharing is off or the index has no asset path.
     */
    private Intent createShareIntent(int index) {
        Intent shareIntent = null;
        final String noPath = "";
        Uri imageUri = null;
        if (shareEnabled) {
            shareIntent = null;

            if (this.shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String photoAssetPath = this.getPhotoAssetPath(index);
                if (photoAssetPath != noPath) {
                    String uriText = "content://com.mivorio.dev736739.app830899.provider.FileAssetProvider/" + photoAssetPath;
                    imageUri = Uri.parse(uriText);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                } else {
                    shareIntent = null;
                }
            }

            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }

        return shareIntent;
    }

    /**
     * Returns the gallery folder plus the file name at index. It returns the noPath string for an
     * index outside 0 to length-1, or when the array entry is that same string. Callers compare
     * the result with "" to decide whether a photo exists.
     */
    private String getPhotoAssetPath(int index) {
        final String noPath = "";
        String assetPath = noPath;
        final String assetRoot = "Gallery161106/gallery_830899_736739_161106/";

        String[] photoUrls;
        photoUrls = this.getResources().getStringArray(R.array.Gallery161106_photo_files);

        if ((index >= 0) && (index < photoUrls.length)) {
            if (photoUrls[index] != noPath) {
                assetPath = assetRoot + photoUrls[index];
            } else {
                assetPath = noPath;
            }
        } else {
            assetPath = noPath;
        }

        return assetPath;
    }

    /**
     * Sets the photo at index as wallpaper by one of two routes. Below API 9, when WallpaperHelper
     * reports no set-as support, the asset is streamed straight to WallpaperManager. Otherwise the
     * asset is copied to Pictures, a MediaStore content Uri is found or inserted for it, and an
     * ACTION_ATTACH_DATA chooser lets another app apply it. If no activity can handle the chooser,
     * WallpaperHelper's fallback or a direct stream is used instead.
     */
    private void setPhotoAsWallpaper(int index) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isSetAsSupported()) {
            // For Android 2.2 and earlier - Use the standard API to set the wallpaper
            if (wallpaperEnabled) {
                String photoAssetPath = this.getPhotoAssetPath(index);
                if (photoAssetPath != "") {
                    try {
                        // Raised before setStream so the change broadcast finds it set; lowered
                        // again if the asset cannot be read or set.
                        this.wallpaperPending = true;
                        InputStream ims = this.getResources().getAssets().open(photoAssetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(ims);
                        } finally {
                            ims.close();
                        }
                        this.getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            if (wallpaperEnabled) {
                String photoAssetPath = this.getPhotoAssetPath(index);
                if (photoAssetPath != "") {
                    Uri targetFileUri = copyPhotoToPictures(index, wallpaperEnabled);
                    // copyPhotoToPictures returns null when it finds no asset path or the copy
                    // fails. The path was already checked as non-empty, so null means a failed copy.
                    if (targetFileUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File targetFile = new File(targetFileUri.getPath());
                    String targetFileUriStr = targetFile.getAbsolutePath();

                    Uri targetContentUri = null;
                    // Looks up the image by absolute path in the DATA column; a match gives
                    // EXTERNAL_CONTENT_URI plus the row id. If there is no row yet, for example
                    // because the scan has not finished, a new row is inserted for the file,
                    // provided it exists.
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                            new String[]{targetFileUriStr}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        targetContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (targetFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, targetFileUriStr);

                        targetContentUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    // Let the user choose the app that sets the image.
                    if (targetContentUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(targetContentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grants let the chosen app open the content Uri, and NEW_TASK starts
                        // the chooser in its own task.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getActivityTitleForAnalytics();
                        try {
                            this.startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // This branch is reached only when no activity can handle the chooser
                            // intent.
                            if (WallpaperHelper.canHandleFallback()) {
                                WallpaperHelper.handleFallback(this);

                            } else {
                                try {
                                    if (photoAssetPath != "") {
                                        try {
                                            // Same direct route as on older versions, so the
                                            // receiver can report success.
                                            this.wallpaperPending = true;
                                            InputStream ims = this.getResources().getAssets().open(photoAssetPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(ims);
                                            } finally {
                                                ims.close();
                                            }
                                            this.getActivityTitleForAnalytics();
                                        } catch (IOException fe) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException cause) {

                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
