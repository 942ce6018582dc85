/*
 * Checks that tapping a gallery cell starts Gallery154325_Content with that cell's position, and
 * that the started screen shows the matching photo. It launches the app through RunApp, clicks the
 * parent of the cell's thumbnail and takes the intent that Robolectric recorded. It then builds
 * the content activity from that intent and compares the centre pixel of its image with the
 * asset's.
 */
package com.belvolio.nfootbalt11;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentTest
{
    @Test
    public void tapOnAThumbnailShowsThatPhoto() throws Exception
    {
        Activity gallery = RunApp.launch();
        String[] names = gallery.getResources().getStringArray(R.array.Gallery154325_photo_files);
        // Both positions are checked in one launch, and each click records a fresh started intent.
        for (int position : new int[]{1, 3})
        {
            ((View) GalleryTest.cell(gallery, position).getParent()).performClick();
            Intent started = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Gallery154325_Content.class.getName(), started.getComponent().getClassName());
            assertEquals(position, started.getIntExtra("index_position", -1));
            Activity content = Robolectric.buildActivity(Gallery154325_Content.class, started).setup().get();
            // The content screen sets its ImageView as the content view, so that view is the first
            // child of android.R.id.content.
            ViewGroup frame = content.findViewById(android.R.id.content);
            assertEquals(GalleryTest.assetColour(gallery, names[position]),
                    GalleryTest.shownColour((ImageView) frame.getChildAt(0)));
        }
    }
}
