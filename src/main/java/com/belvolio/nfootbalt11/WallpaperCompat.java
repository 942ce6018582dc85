package com.belvolio.nfootbalt11;

import android.app.Activity;
import android.content.Intent;

/** Release-specific choices for setting a wallpaper. */
public final class WallpaperCompat
{
    /** Releases before Gingerbread have no "Set as" chooser; the photo is set directly there. */
    public static boolean useChooser()
    {
        return false;
    }

    /** No fallback screen is used: where the chooser can't start, the photo is set directly. */
    public static boolean hasFallback()
    {
        return false;
    }

    /** Opens the system's wallpaper picker. */
    public static void showFallback(Activity activity)
    {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
