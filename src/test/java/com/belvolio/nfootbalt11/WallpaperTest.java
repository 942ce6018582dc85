/*
 * Covers the wallpaper entry of the photo menu. The photo is copied into the app's folder under
 * public Pictures storage, its media store row is looked up or inserted, and it is offered through
 * a "Set as" chooser. It also covers the storage permission flow with its rationale dialog, and
 * setting the wallpaper directly when no chooser activity resolves. Each test launches through
 * RunApp and picks entry 0 of a cell's menu with GalleryTest.choose. Copies are checked by bytes
 * against the asset, and chooser intents through GalleryTest.chosen.
 */
package com.belvolio.nfootbalt11;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest
{
    /**
     * The only permission the copy needs; each test either grants it or expects a request for it.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Where a copy is expected: the app's folder under the public Pictures directory.
     */
    private static File copy(String name)
    {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "New Orleans Saints/" + name);
    }

    /**
     * Raw bytes of the full photo at the position, for comparison with the copy on disk.
     */
    private static byte[] asset(Activity activity, int position) throws Exception
    {
        return ShareTest.read(activity.getAssets().open(GalleryTest.FOLDER
                + activity.getResources().getStringArray(R.array.Gallery154325_photo_files)[position]));
    }

    /** The intent that the started "Set as" chooser wraps. */
    private static Intent setAs(Activity activity)
    {
        return GalleryTest.chosen(activity, R.string.set_as_chooser_title, Intent.ACTION_ATTACH_DATA, "image/*");
    }

    @Test
    public void wallpaperEntryCopiesThePhotoAndOffersSetAs() throws Exception
    {
        Activity activity = RunApp.launch();
        // Granting first skips the request, so the copy is made during the menu click.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        GalleryTest.choose(activity, 1, 0);
        assertArrayEquals(asset(activity, 1), ShareTest.read(new FileInputStream(copy("wallpaper.jpg"))));
        // With no cursor set, the lookup finds no row, so the copy is inserted and the Set-as data
        // is the URI of that first insert.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", setAs(activity).getData().toString());
        assertEquals(copy("wallpaper.jpg").getAbsolutePath(), shadowOf(activity.getContentResolver())
                .getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));

        // A second choice does not overwrite: wallpaper.jpg stays and the next photo goes to
        // wallpaper1.jpg.
        GalleryTest.choose(activity, 3, 0);
        assertArrayEquals(asset(activity, 3), ShareTest.read(new FileInputStream(copy("wallpaper1.jpg"))));
        assertTrue(copy("wallpaper.jpg").exists());
        // Each choice starts its own chooser, and this call takes the second one.
        setAs(activity);
    }

    @Test
    public void copyAlreadyInMediaStoreIsOfferedByItsRow() throws Exception
    {
        Activity activity = RunApp.launch();
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Captures the selection argument of the media store query, which is the path that the app
        // looks up.
        final String[] lookedUp = new String[1];
        // The media store's row of the copy, with _id 7.
        shadowOf(activity.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor()
        {
            @Override
            public void setQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
            {
                lookedUp[0] = selectionArgs[0];
            }

            @Override
            public boolean moveToFirst()
            {
                // moveToFirst returning true means a row exists; getInt then gives its _id for any
                // column index.
                return true;
            }

            @Override
            public int getColumnIndex(String column)
            {
                return 0;
            }

            @Override
            public int getInt(int index)
            {
                return 7;
            }

            @Override
            public void close()
            {
            }
        });
        GalleryTest.choose(activity, 0, 0);
        // The row is looked up by the copy's absolute path.
        assertEquals(copy("wallpaper.jpg").getAbsolutePath(), lookedUp[0]);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", setAs(activity).getData().toString());
        // The existing row is reused, and nothing is inserted.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void withoutPermissionTheAppAsksThenGoesOnWithTheChosenPhoto() throws Exception
    {
        Activity activity = RunApp.launch();
        // Without the permission, the click requests it instead of copying.
        GalleryTest.choose(activity, 2, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Robolectric records the request as a started ACTION_REQUEST_PERMISSIONS intent; reading
        // it here clears it from the queue, so setAs later gets the chooser.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // The copy and the chooser follow from the photo chosen before the request, position 2,
        // which the activity kept until the result arrived.
        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset(activity, 2), ShareTest.read(new FileInputStream(copy("wallpaper.jpg"))));
        setAs(activity);
    }

    @Test
    public void rationaleDialogAsksOnlyFromItsPositiveButton() throws Exception
    {
        Activity activity = RunApp.launch();
        // With a rationale due, a dialog comes first, and no request is made until its positive
        // button is pressed.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        GalleryTest.choose(activity, 2, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The looper is idled so that the dismissal posted by the button click takes effect before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A second choice shows the dialog again, and its positive button leads to the request.
        GalleryTest.choose(activity, 2, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void deniedOrEmptyResultDoesNothing() throws Exception
    {
        Activity activity = RunApp.launch();
        GalleryTest.choose(activity, 2, 0);
        // Taking the request intent leaves the started queue empty for the check below.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // Neither a denial nor the empty grant array that Android sends for a cancelled request
        // may start anything or copy the photo.
        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(2, STORAGE, new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(copy("wallpaper.jpg").exists());
    }

    @Test
    public void withoutChooserThePhotoIsSetDirectlyAndReportedOnce() throws Exception
    {
        Activity activity = RunApp.launch();
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // checkActivities(true) makes startActivity fail for intents that no activity resolves, so
        // the Set-as chooser can't start and the photo is set directly.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Position 4 holds photo5.jpg, which the wallpaper's centre pixel must match.
        GalleryTest.choose(activity, 4, 0);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(GalleryTest.assetColour(activity, "photo5.jpg"),
                wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2));
        // No toast yet: success is reported on the wallpaper-changed broadcast, not when the
        // bitmap is set.
        assertEquals(0, ShadowToast.shownToastCount());
        // Two broadcasts still give one toast, so success is reported only once.
        for (int i = 0; i < 2; i++)
        {
            activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ShadowToast.shownToastCount());
        }
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
