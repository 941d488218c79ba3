/*
 * Serves files from the app's bundled assets through a content provider, so other apps can read
 * them by URI. The URI path, minus its leading slash, names the asset. openAssetFile and
 * openTypedAssetFile open that asset through the AssetManager captured in onCreate. query
 * describes it in a one-row cursor with its name, its length when known and a fixed JPEG type.
 * Insert, update, delete and openFile change nothing and serve nothing.
 */
package com.mivorio.dev736739.app830899;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Provide a minimal asset provider so files can be shared with external apps.
 */
public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate, and every open and query reads it, so none of them works before the
     * provider has been created.
     */
    private AssetManager assetManager;

    public int delete(final Uri uri,
                      final String selection,
                      final String[] selectionArgs)
    {
        // Nothing is ever deleted; zero rows are reported as affected.
        return 0;
    }

    public String getType(final Uri uri)
    {
        // Every URI is typed as JPEG, whatever the asset actually holds.
        return "image/jpeg";
    }

    public Uri insert(final Uri uri, final ContentValues values)
    {
        return null;
    }

    public boolean onCreate()
    {
        // Returning true tells the system the provider loaded.
        this.assetManager = getContext().getAssets();

        return true;
    }

    @Override
    public android.content.res.AssetFileDescriptor openAssetFile(final Uri uri,
                                                                 final String mode) throws FileNotFoundException
    {
        // Example: a URI whose path is "/Gallery161106/x.jpg" opens the asset
        // "Gallery161106/x.jpg". A URI without a path is reported as not found.
        final String fileName = assetName(uri);
        if (fileName == null)
        {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }

        try
        {
            // openFd works only on assets stored uncompressed in the package. Any IOException,
            // including the one raised for a compressed asset, is reported to the caller as file
            // not found.
            return this.assetManager.openFd(fileName);
        }
        catch (final IOException ex)
        {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
    }

    public ParcelFileDescriptor openFile(final Uri uri,
                                         final String mode)
    {
        // Plain file opens are not served; the openAssetFile override above does not call this
        // method.
        return null;
    }

    @Override
    public android.content.res.AssetFileDescriptor openTypedAssetFile(final Uri uri,
                                                                      final String mimeTypeFilter,
                                                                      final Bundle opts)
                                                                      throws FileNotFoundException
    {
        // Same lookup as openAssetFile. The MIME filter and options are ignored, so a typed open
        // returns the asset whatever type was asked for.
        final String fileName = assetName(uri);
        if (fileName == null)
        {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }

        try
        {
            return this.assetManager.openFd(fileName);
        }
        catch (final IOException ex)
        {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
    }

    public Cursor query(final Uri uri,
                        final String[] projection,
                        final String selection,
                        final String[] selectionArgs,
                        final String sortOrder)
    {
        final String fileName = assetName(uri);
        // Zero means the size is unknown. It stays zero when the URI has no path, when openFd
        // fails, or when the asset really is empty.
        long fileSize = 0;
        if (fileName != null)
        {
            try
            {
                // The descriptor is opened only to read its length and is closed at once. A failed
                // close is ignored, because the length is already in hand.
                AssetFileDescriptor fd = this.assetManager.openFd(fileName);
                if (fd != null)
                {
                    fileSize = fd.getLength();
                    try
                    {
                        fd.close();
                    }
                    catch (final IOException ex)
                    {
                        // Ignore exception
                    }
                }
            }
            catch (final IOException ex)
            {
                // Ignore exception
            }
        }

        // When the size is unknown, the SIZE column is left out rather than reported as zero.
        // Example: a 52000-byte asset gives four columns (name, size, mime_type, _data), while a
        // failed open gives three.
        final String[] columns = (fileSize == 0) ? new String[] { OpenableColumns.DISPLAY_NAME, "mime_type", "_data" }
            : new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "mime_type", "_data" };
        final MatrixCursor cursor = new MatrixCursor(columns);

        // Each row's values must line up with the column list chosen above. The display name and
        // _data both carry the last path segment, e.g. "x.jpg" for ".../Gallery161106/x.jpg".
        cursor.addRow((fileSize == 0) ? new Object[] {
            uri.getLastPathSegment(),
            "image/jpeg",
            uri.getLastPathSegment()
        } : new Object[] {
            uri.getLastPathSegment(),
            fileSize,
            "image/jpeg",
            uri.getLastPathSegment()
        });

        return cursor;
    }

    public int update(final Uri uri,
                      final ContentValues values,
                      final String selection,
                      final String[] selectionArgs)
    {
        // Nothing is ever updated; zero rows are reported.
        return 0;
    }

    private static String assetName(final Uri uri)
    {
        // Drops the leading slash so the rest of the path is an asset path, e.g. "/Gallery/a.jpg"
        // becomes "Gallery/a.jpg". A missing or empty path names no asset.
        final String path = uri.getPath();
        return ((path == null) || path.isEmpty()) ? null : path.substring(1);
    }

    private static String unableToOpenMessage(final Uri uri)
    {
        // The message is built from a string resource with the URI filled in. It reaches the
        // resources through the application singleton, so that instance must already exist.
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }
}
