/*
 * Checks that sharing a photo starts an ACTION_SEND chooser whose stream URI points into
 * FileAssetProvider. Through the content resolver, the provider must serve exactly the asset's
 * bytes and type. A URI that names no asset must fail with FileNotFoundException. read drains and
 * closes a stream, and WallpaperTest also uses it to compare files.
 */
package com.belvolio.nfootbalt11;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest
{
    static byte[] read(InputStream in) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 only at the end of the stream, and a chunk may be shorter than the
        // buffer.
        for (int read; (read = in.read(buffer)) != -1; )
        {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void shareServesThePhotoOfTheCellToTheReceivingApp() throws Exception
    {
        Activity activity = RunApp.launch();
        String[] names = activity.getResources().getStringArray(R.array.Gallery154325_photo_files);
        for (int position : new int[]{0, 2})
        {
            // Entry 1 of the context menu is share.
            GalleryTest.choose(activity, position, 1);
            Intent send = GalleryTest.chosen(activity, R.string.share_using, Intent.ACTION_SEND, "image/jpeg");
            String asset = GalleryTest.FOLDER + names[position];
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The URI path is the asset path under the provider's authority: the gallery folder
            // followed by the file name at that position.
            assertEquals("content://com.belvolio.nfootbalt11.provider.FileAssetProvider/" + asset,
                    stream.toString());
            assertEquals("image/jpeg", activity.getContentResolver().getType(stream));
            // The served stream is compared byte for byte with the asset read directly.
            assertArrayEquals(read(activity.getAssets().open(asset)),
                    read(activity.getContentResolver().openInputStream(stream)));
        }
    }

    @Test(expected = FileNotFoundException.class)
    public void uriNamingNoAssetIsNotFound() throws Exception
    {
        // The missing asset makes openFd fail, and the provider turns that failure into
        // FileNotFoundException.
        RunApp.launch().getContentResolver().openInputStream(Uri.parse(
                "content://com.belvolio.nfootbalt11.provider.FileAssetProvider/Gallery154325/none.jpg"));
    }
}
