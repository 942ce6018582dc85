package com.belvolio.nfootbalt11;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Decodes asset thumbnails off the main thread and keeps them for the app's lifetime. */
public final class ThumbnailCache
{
    private static ThumbnailCache instance;

    private final Resources resources;
    private final Map<String, BitmapDrawable> drawables = new HashMap<>();
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThumbnailCache(Context context)
    {
        resources = context.getApplicationContext().getResources();
    }

    public static synchronized ThumbnailCache getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ThumbnailCache(context);
        }
        return instance;
    }

    /**
     * Returns the kept drawable of the asset, or null; then the asset is decoded in the background
     * and the target gets the drawable on the main thread. An asset that can't be read gives none.
     */
    public BitmapDrawable load(final String assetName, final ThumbnailTarget target)
    {
        BitmapDrawable kept = drawables.get(assetName);
        if (kept != null)
        {
            return kept;
        }
        decoder.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try (InputStream in = resources.getAssets().open(assetName))
                {
                    final BitmapDrawable drawable =
                            new BitmapDrawable(resources, BitmapFactory.decodeStream(in));
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            drawables.put(assetName, drawable);
                            target.onLoaded(drawable);
                        }
                    });
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        });
        return null;
    }
}
