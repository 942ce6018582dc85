package com.belvolio.nfootbalt11;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** Receives a thumbnail that ThumbnailCache decoded later, for one ImageView and one asset. */
public class ThumbnailTarget
{
    private final ImageView imageView;
    private final String assetName;

    public ThumbnailTarget(ImageView imageView, String assetName)
    {
        this.imageView = imageView;
        this.assetName = assetName;
    }

    /** Shows the thumbnail only while the view's tag still names this asset; a rebound view keeps its own. */
    public void onLoaded(BitmapDrawable drawable)
    {
        if (assetName.equals(imageView.getTag()))
        {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
