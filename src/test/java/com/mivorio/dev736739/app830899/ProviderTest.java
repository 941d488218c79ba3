/*
 * Checks the content provider that serves bundled assets under content URIs, along with the email
 * action. Each test talks to the provider through the Robolectric application's ContentResolver.
 * Expected bytes are read from the same asset through AssetManager, so every check compares the
 * provider's output with its source. The tests cover query columns, MIME type, the plain and typed
 * opens, and unknown or empty paths. The email test starts the grid screen and inspects the mail
 * intent that Robolectric records.
 */
package com.mivorio.dev736739.app830899;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest
{
    /**
     * PHOTO is relative to the assets root, and SHARED appends it to the provider URI, so the
     * URI's path is exactly the asset path.
     */
    private static final String PHOTO = Loading.ASSET_DIR + "photo_02.jpg";
    private static final Uri SHARED = Uri.parse(Loading.PROVIDER_URI + PHOTO);

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @After
    public void tearDown() throws ReflectiveOperationException
    {
        // Runs after each test, even a failing one, so Glide state built on this test's
        // Application does not reach the next test.
        Loading.resetGlide();
    }

    private static byte[] read(final AssetFileDescriptor fd) throws Exception
    {
        try (InputStream in = fd.createInputStream())
        {
            return in.readAllBytes();
        }
    }

    /**
     * Reads the asset directly rather than through the provider, giving the reference bytes that
     * the provider's output must match.
     */
    private static byte[] asset() throws Exception
    {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(PHOTO))
        {
            return in.readAllBytes();
        }
    }

    @Test
    public void queryDescribesTheSharedPhoto() throws Exception
    {
        try (Cursor cursor = resolver.query(SHARED, null, null, null, null))
        {
            // A described file yields exactly one row.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("photo_02.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // SIZE must equal the asset's byte count, which is the length of the array that
            // asset() returns.
            assertEquals(asset().length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
            // The _data column holds only the file name, not the whole asset path.
            assertEquals("photo_02.jpg", cursor.getString(cursor.getColumnIndex("_data")));
        }
        assertEquals("image/jpeg", resolver.getType(SHARED));
    }

    @Test
    public void openingGivesExactlyTheAssetBytes() throws Exception
    {
        assertArrayEquals(asset(), read(resolver.openAssetFileDescriptor(SHARED, "r")));
        assertArrayEquals(asset(), read(resolver.openTypedAssetFileDescriptor(SHARED, "image/*", null)));
    }

    @Test
    public void unknownPathFailsToOpenAndHasNoSize() throws Exception
    {
        // Same folder as the real photos, but no asset has this name.
        Uri missing = Uri.parse(Loading.PROVIDER_URI + Loading.ASSET_DIR + "missing.jpg");
        try
        {
            resolver.openAssetFileDescriptor(missing, "r");
            fail("opened a missing asset");
        } catch (FileNotFoundException expected)
        {
            // The message is the unable_to_open_file string, formatted with the URI that failed.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, missing),
                    expected.getMessage());
        }
        try (Cursor cursor = resolver.query(missing, null, null, null, null))
        {
            // For a missing asset the cursor still has a row, but it has no SIZE column (index
            // -1).
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
            assertTrue(cursor.moveToFirst());
        }

        // Authority only, with no path segment at all.
        Uri noPath = Uri.parse("content://" + SHARED.getAuthority());
        try
        {
            resolver.openAssetFileDescriptor(noPath, "r");
            fail("opened a URI without a path");
        } catch (FileNotFoundException expected)
        {
        }
        try (Cursor cursor = resolver.query(noPath, null, null, null, null))
        {
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    @Test
    public void emailActionStartsAMailFromTheCallingScreen() throws Exception
    {
        Gallery161106 grid = Loading.start(Gallery161106.class, new Intent());

        // runIntent starts the mail intent from the screen it is given.
        new Email28125().runIntent(grid);

        // Robolectric records started activities instead of launching them, and this returns the
        // oldest recorded one.
        Intent email = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        // For mailto:address, the scheme-specific part is the address itself.
        assertEquals(grid.getString(R.string.Email28125_address), email.getData().getSchemeSpecificPart());
        assertEquals(grid.getString(R.string.Email28125_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(grid.getString(R.string.Email28125_text), email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
