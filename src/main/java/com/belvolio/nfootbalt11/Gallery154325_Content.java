/*
 * Reads the int extra "index_position", uses it to pick a file name from the
 * Gallery154325_photo_files array, and decodes that asset from the gallery folder into a new
 * ImageView that becomes the whole screen.
 */
package com.belvolio.nfootbalt11;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Shows the whole photo at the position that the gallery hands on in "index_position". */
public class Gallery154325_Content extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without the extra, position 0 is used; a position past the array's end throws
        // ArrayIndexOutOfBoundsException.
        int position = getIntent().getIntExtra("index_position", 0);
        String photoPath = "Gallery154325/gallery_806992_182190_154325/"
                + getResources().getStringArray(R.array.Gallery154325_photo_files)[position];
        ImageView photo = new ImageView(this);
        try (InputStream in = getAssets().open(photoPath))
        {
            photo.setImageDrawable(Drawable.createFromStream(in, photoPath));
        }
        catch (IOException e)
        {
            // An unreadable asset leaves the view empty, and the screen still opens.
            e.printStackTrace();
        }
        setContentView(photo);
    }
}
