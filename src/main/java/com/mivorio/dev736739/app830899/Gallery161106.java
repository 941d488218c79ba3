/*
 * Shows a grid of photos bundled as assets and lets the user open one, share it or set it as
 * wallpaper. onCreate sizes square thumbnails from the screen and sets up PhotoAdapter, whose view
 * holders report taps to onPhotoSelected and build the long-press menu. onContextItemSelected then
 * acts on the menu group, with the item id carrying the photo index. A wallpaper request first
 * passes a storage-permission check, resumed in onRequestPermissionsResult through
 * selectedPosition. It then either streams the asset straight into WallpaperManager, or exports a
 * copy to public Pictures storage and offers its media-store URI to a set-as chooser. Sharing
 * points other apps at FileAssetProvider by content URI, and a receiver confirms a direct
 * wallpaper write.
 */
package com.mivorio.dev736739.app830899;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery161106 extends MivorioActivity implements PhotoSelectionListener
{
    /**
     * Static so the nested view holder can read it when deciding whether to attach a context menu
     * and which entries to add.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once, when the class loads; when false, no wallpaper entry is offered and
     * setAsWallpaper does nothing.
     */
    private static boolean wallpaperEnabled = !IntentLauncher.isWallpaperDisabled();
    private static MivorioActivity.ParentHelper parentChecker
        = new MivorioActivity.ParentHelper();
    PhotoAdapter photoAdapter;
    /**
     * Kept in a field because the rationale dialog's listener runs later and passes it to
     * requestPermissions. It is set to 2 before each use, which matches the check in
     * onRequestPermissionsResult.
     */
    int permissionRequestCode;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means not resolved yet; onCreate fills it from GridColumnResolver the first time.
     */
    int themeColumns = -1;
    private int lastIndex = -1;
    /**
     * Set just before a direct write to WallpaperManager. It is cleared when that write fails, or
     * when the wallpaper-changed broadcast arrives, so the success toast appears only while such a
     * write is outstanding.
     */
    private boolean wallpaperPending = false;
    /**
     * Holds the photo index across a permission request, so the wallpaper can still be set when
     * the grant arrives.
     */
    private int selectedPosition;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private int thumbnailWidth = 0;
    private int spanCount = 0;
    /**
     * 1 picks a grid with spacing decoration; 0 or any other value gives a single-column list.
     */
    private int layoutType = 1;
    
    /**
     * Export an asset file to external storage returning the exported location, or null when the
     * copy fails.
     */
    private Uri exportPhoto(final int index, final boolean forWallpaper)
    {
        // getPhotoPath gives "" for an index with no file, and then null is returned without
        // touching storage.
        final String assetPath = getPhotoPath(index);
        File outFile = null;
        if (assetPath != "")
        {
            Uri inFile = Uri.parse(assetPath);
            if (inFile != null)
            {
                final String baseName = inFile.getLastPathSegment();

                String baseFileName = baseName;
                // The suffix keeps its dot, e.g. "sunset.jpg" gives ".jpg".
                String suffixFileName = baseName.substring(baseName.lastIndexOf("."));
                
                // Every wallpaper copy is named "wallpaper" plus the original suffix, so repeated
                // exports become wallpaper.jpg, wallpaper1.jpg, wallpaper2.jpg and so on.
                if (forWallpaper)
                {
                    baseFileName = "wallpaper";
                    if ((baseName != null) && !"".equals(baseName))
                    {
                        suffixFileName = baseName.substring(baseName.lastIndexOf("."));
                    } else
                    {
                        suffixFileName = ".jpg";
                    }
                } else if ((baseName == null) || "".equals(baseName))
                {
                    baseFileName = "image";
                    suffixFileName = ".jpg";
                }
                
                File dir;
                
                // Below API 8 there is no public-directory call, so the Pictures path is built by
                // hand from the storage root. Both branches end in the same "Theme Graffiti
                // Wallpaper" folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    dir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Theme Graffiti Wallpaper");
                } else
                {
                    dir = new File(
                            Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Theme Graffiti Wallpaper");
                }
                
                // The result of mkdirs is not checked. If the folder cannot be made, opening the
                // output file in copyStream throws an IOException and null is returned.
                if (!dir.exists())
                {
                    //noinspection ResultOfMethodCallIgnored
                    dir.mkdirs();
                }
                
                String uniqueFile = dir.getAbsolutePath();
                if (uniqueFile != null)
                {
                    uniqueFile = uniqueFileUri(uniqueFile, baseFileName, suffixFileName);
                }
                
                Uri outUri = null;
                if (uniqueFile != null)
                {
                    outUri = Uri.parse(uniqueFile);
                    if (outUri != null)
                    {
                        outFile = new File(outUri.getPath());
                    }
                }
                if (outFile != null)
                {
                    try
                    {
                        Resources res = getResources();
                        AssetFileDescriptor fd = res.getAssets().openFd(assetPath);
                        copyStream(fd, outFile);
                        // The media scanner is asked to index the new file so it can appear in the
                        // media store, where setAsWallpaper looks it up by path.
                        sendBroadcast(
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri));
                        return outUri;
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        return null;
                    }
                }
                
                // Reached only when no output file could be named.
                return outUri;
            }
        }
        return null;
    }

    private static String uniqueFileUri(final String directory,
                                        final String baseName,
                                        final String suffix)
    {
        File testFile;
        String outFileName = baseName + suffix;
        testFile = new File(directory, outFileName);
        int baseVersion = 0;
        while (testFile.exists())
        {
            ++baseVersion;
            outFileName = baseName + baseVersion + suffix;
            testFile = new File(directory, outFileName);
        }

        return "file://" + directory + File.separator + outFileName;
    }
    
    /**
     * Copies the asset's bytes into the file through an 8 KB buffer and closes both streams on
     * every path. Read, write and close errors are printed and rethrown, so exportPhoto can report
     * the failure by returning null.
     */
    private static void copyStream(final AssetFileDescriptor asset,
                                   final File toFile) throws IOException
    {
        InputStream bis = null;
        OutputStream bos = null;
        
        try
        {
            int size;
            byte[] buffer = new byte[8 * 1024];
            
            bis = new BufferedInputStream(asset.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(toFile));
            
            // read returns -1 at end of stream. Each pass writes only the bytes just read, which
            // can be fewer than the buffer holds.
            while ((size = bis.read(buffer)) != -1)
            {
                bos.write(buffer, 0, size);
            }
        } catch (final IOException ioEx)
        {
            ioEx.printStackTrace();
            throw ioEx;
        } finally
        {
            try
            {
                if (bis != null)
                {
                    bis.close();
                }
                if (bos != null)
                {
                    bos.close();
                }
            } catch (final IOException ioEx)
            {
                ioEx.printStackTrace();
                throw ioEx;
            }
        }
    }
    
    /**
     * Maps a grid index to its full asset path inside the gallery folder, or to "" when that array
     * entry is empty. The thumbnail grid indexes a different array
     * (Gallery161106_photo_index_files), so both arrays must list the photos in the same order. An
     * index past the end of the array throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int index)
    {
        Resources res = getResources();
        String[] photoFiles = res.getStringArray(R.array.Gallery161106_photo_files);
        
        if (photoFiles[index] != "")
        {
            return "Gallery161106/gallery_830899_736739_161106/" + photoFiles[index];
        }
        return "";
    }
    
    @SuppressWarnings("deprecation")
    private void setAsWallpaper(int index)
    {
        if (wallpaperEnabled)
        {
            // The asset is written directly only below API 9 and when WallpaperHelper reports no
            // set-as support. In every other case an exported copy is offered to another app
            // through a chooser.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.isSetAsSupported())
            {
                // Simply set the wallpaper
                String assetPath = getPhotoPath(index);
                
                if (assetPath != "")
                {
                    try
                    {
                        // Marked pending before the write, so the wallpaper-changed broadcast can
                        // confirm success; a failure resets it and shows an error toast.
                        wallpaperPending = true;
                        Resources res = getResources();
                        
                        InputStream is = res.getAssets().open(assetPath);
                        
                        final WallpaperManager wm = WallpaperManager.getInstance(this);
                        try
                        {
                            wm.setStream(is);
                        } finally
                        {
                            // The asset stream is closed even when setStream throws.
                            is.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (final IOException ex)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else
            {
                if (wallpaperEnabled)
                {
                    // Export a unique copy
                    String assetPath = getPhotoPath(index);
                    
                    if (assetPath != "")
                    {
                        // exportPhoto returns null when the copy fails.
                        Uri fileUri = exportPhoto(index, wallpaperEnabled);
                        if (fileUri == null)
                        {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        
                        String path = fileUri.getPath();
                        File image = new File(path);
                        
                        String filePath = image.getAbsolutePath();
                        ContentResolver resolver = getContentResolver();
                        // Looks up the exported file's media-store row by its absolute path, to
                        // get a content URI that other apps can open.
                        Cursor cursor = resolver
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                MediaStore.Images.ImageColumns._ID
                            }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{filePath}, null);
                        
                        Uri wUri = null;
                        // When no row matches, for example because the scan has not finished, a
                        // row pointing at the file is inserted instead. If neither step yields a
                        // URI, nothing is launched and no message is shown.
                        if ((cursor != null) && cursor.moveToFirst())
                        {
                            int id = cursor
                                .getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            wUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id));
                        } else if (image.exists())
                        {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            wUri = resolver.insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                        if (wUri != null)
                        {
                            // start the gallery to set the wallpaper
                            Intent galleryIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            galleryIntent.setDataAndType(wUri, "image/*");
                            galleryIntent.putExtra("mimeType", "image/*");
                            // The read and write grants let the chosen app open the media-store
                            // entry.
                            galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(galleryIntent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try
                            {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException ex)
                            {
                                // When no app can handle the chooser, WallpaperHelper's fallback
                                // is used if it is available. Otherwise the asset is written
                                // directly, as in the pre-API-9 branch.
                                if (WallpaperHelper.canHandleFallback())
                                {
                                    WallpaperHelper.handleFallback(this);
                                } else
                                {
                                    // Fall back to setting the wallpaper directly
                                    try
                                    {
                                        if (assetPath != "")
                                        {
                                            try
                                            {
                                                wallpaperPending = true;
                                                Resources res = getResources();

                                                InputStream is = res.getAssets().open(assetPath);

                                                @SuppressWarnings("deprecation") final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                try
                                                {
                                                    wallpaperManager.setStream(is);
                                                } finally
                                                {
                                                    is.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (final IOException ex2)
                                            {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException exs)
                                    {
                                        // Null pointer exceptions from the wallpaper manager are ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPhotoSelected(final int index)
    {
        try
        {
            // The detail screen is loaded by class name; if the class cannot be found, the tap
            // does nothing. CLEAR_TOP closes any screens above an existing instance of it in the
            // task, and the tapped index travels in the "index_position" extra.
            Class contentClass = Class.forName("com.mivorio.dev736739.app830899.Gallery161106_Content");
            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException ex)
        {
            // Can't get the class, so can't proceed further.
        }
    }
    
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery161106_activity_title);
    }
    
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }
    
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isDetailActivity()
        {
        return false;
        }

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        // The menu was built with the photo's adapter position as item id and the action as group
        // id: 1 for wallpaper, 3 for share.
        final int menuItemIndex = item.getItemId();
        // getAdapterPosition returns -1 when the holder has no position, so such items are left to
        // the base class.
        if (menuItemIndex == -1)
        {
            return super.onContextItemSelected(item);
        }
        String assetPath;
        
        switch (item.getGroupId())
        {
            case 1:
            {
                // Wallpaper
                //
                if (wallpaperEnabled)
                {
                    permissionRequestCode = 2;
                    selectedPosition = menuItemIndex;
                    
                    // Request storage permission first.
                    if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener
                                = new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialogInterface,
                                                    int i)
                                {
                                    // Only OK goes on to request the permission; Cancel leaves the
                                    // wallpaper unset.
                                    if (i != DialogInterface.BUTTON_POSITIVE)
                                    {
                                        return;
                                    }
                                    ActivityCompat.requestPermissions(
                                        Gallery161106.this, new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        }, permissionRequestCode);
                                }
                            };
                            
                            new AlertDialog.Builder(this).setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener).create().show();
                            
                        } else
                        {
                            ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 2);
                        }
                        return true;
                    }
                    setAsWallpaper(selectedPosition);
                }
            }
            break;
            
            // Group 2 is accepted and consumed without any action.
            case 2:
            break;
            
            case 3:
            {
                // Share
                if (shareEnabled)
                {
                    Intent shareIntent = null;
                    if (shareEnabled)
                    {
                        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        assetPath = getPhotoPath(menuItemIndex);
                        if (assetPath != "")
                        {
                            // The URI path is the asset path, which FileAssetProvider strips of
                            // its leading slash to open the asset. An empty path skips sharing
                            // entirely.
                            shareIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.parse("content://com.mivorio.dev736739.app830899.provider.FileAssetProvider/" + assetPath));
                            shareIntent = Intent
                                .createChooser(shareIntent, getString(R.string.share_using));
                        } else
                        {
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null)
                    {
                        startActivity(shareIntent);
                    }
                }
            }
            break;
            
            default:
            // Groups other than 1, 2 and 3 are left to the base class.
            return super.onContextItemSelected(item);
            
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        
        // Paired with the unregister call in onDestroy; both must stay in step or the receiver
        // leaks or the unregister throws.
        registerReceiver(wallpaperReceiver, filter);

        if (themeColumns == -1)
        {
            themeColumns = GridColumnResolver.resolve(this);
        }
        
        setToolbarTitle(R.string.Gallery161106_activity_title);
        
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Thumbnails start at a third of the shorter screen side. The column count is then
            // rounded up to fill the width, and the width is shared evenly between the columns.
            // Example: 1000x1920 gives 333; 1000/333 is 3, but 3.003 is more than 3, so there are
            // 4 columns of 250. 1080x1920 gives exactly 3 columns of 360.
            thumbnailWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            
            spanCount = display.getWidth() / thumbnailWidth;
            double spanMod = (double) display.getWidth() / (double) thumbnailWidth;
            if (spanCount < spanMod)
            {
                spanCount++;
            }
            thumbnailWidth = display.getWidth() / spanCount;
            
            recyclerView.setHasFixedSize(true);

            // The default case falls into case 0, so any unknown layoutType gets a vertical list.
            switch (layoutType)
            {
                default:
                case 0:
                {
                    layoutManager = new LinearLayoutManager(this);
                }
                break;

                case 1:
                {
                    layoutManager = new GridLayoutManager(this, spanCount);
                }
            }

            recyclerView.setLayoutManager(layoutManager);
            photoAdapter
                = new PhotoAdapter(this, thumbnailWidth, this);
            if (layoutType == 1)
            {
                // Spacing is added only in grid mode; the list layout has no decoration.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);
        }

        // Load ad into banner
        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        // Load ad into banner
        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout));
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        unregisterReceiver(wallpaperReceiver);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
        {
        // Handle item selection
        return super.onOptionsItemSelected(item);
        }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        // Code 2 is the wallpaper storage request. An empty result array means the request was
        // interrupted, and it is treated as a denial.
        if (requestCode == 2)
        {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                setAsWallpaper(selectedPosition);
            }
        } else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_index_main);
    }
    
    /**
     * Binds the thumbnail file array to grid cells, each a square of thumbnailSize pixels. The
     * item count is the length of that array, and taps and menus go back to the activity through
     * the selection listener.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;
        private int thumbnailSize;
        Resources resources;
        String[] photoFiles;
        private ImageLoader imageLoader = null;
        int indexFilesResId = R.array.Gallery161106_photo_index_files;
        private PhotoSelectionListener selectionListener;
        
        public PhotoAdapter(final Context context,
                            final int thumbnailSize,
                            final PhotoSelectionListener selectionListener)
        {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(indexFilesResId);
            this.thumbnailSize = thumbnailSize;
            this.selectionListener = selectionListener;
        }
        
        @Override
        public final int getItemCount()
        {
            return photoFiles.length;
        }
        
        /**
         * Sizes its thumbnail as a square and forwards taps. Long-press menus are attached only
         * when wallpaper or sharing is enabled.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private PhotoSelectionListener selectionListener;
            
            public PhotoViewHolder(final View thumbView, int thumbnailSize,
                                   final PhotoSelectionListener selectionListener)
            {
                super(thumbView);
                this.selectionListener = selectionListener;
                thumbView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled)
                {
                    thumbView.setOnCreateContextMenuListener(this);
                }
                
                thumbnail = thumbView.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    LinearLayout.LayoutParams params
                        = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(params);
                }
            }
            
            @Override
            public final void onClick(final View view)
            {
                if (selectionListener != null)
                {
                    // The current adapter position is read at tap time, not the one from bind
                    // time, so the index stays right after items move.
                    int index = getAdapterPosition();
                    selectionListener.onPhotoSelected(index);
                }
            }
            
            @Override
            public final void onCreateContextMenu(final ContextMenu contextMenu, final View view,
                                            final ContextMenu.ContextMenuInfo menuInfo)
            {
                int index = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                {
                    // The group id (1 wallpaper, 3 share) and the photo index as item id are what
                    // onContextItemSelected decodes.
                    contextMenu.add(1, index, 0,
                        R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled)
                {
                    contextMenu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
        
        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
        {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if ((photoHolder == null) || (photoHolder.thumbnail == null))
            {
                return;
            }
            
            // The tag marks which asset this recycled view is waiting for. When the loader hands
            // back a drawable at once, it is shown directly and the tag is cleared.
            String baseFile = "Gallery161106/gallery_830899_736739_161106/" + photoFiles[position];
            
            final ImageLoader loader = imageLoader;
            final ThumbnailLoadTask task = new ThumbnailLoadTask(photoHolder.thumbnail, baseFile);
            photoHolder.thumbnail.setTag(baseFile);
            final BitmapDrawable drawable = loader.loadDrawable(baseFile, task);
            if (drawable != null)
            {
                photoHolder.thumbnail.setImageDrawable(drawable);
                photoHolder.thumbnail.setTag(null);
            }
        }
        
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int type)
        {
            final View thumbView =
                LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);
            
            return new PhotoViewHolder(thumbView, thumbnailSize, selectionListener);
        }
    }
    
    /**
     * A non-static inner class, so it can read and clear the activity's wallpaperPending. Any
     * wallpaper change that arrives while a direct write is pending is reported as success.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(final Context context, final Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                    .show();
                wallpaperPending = false;
            }
        }
    }
}
