package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class that Robolectric 4.18.1's ShadowWallpaperManager names in its
 * method signatures; SDK 35's android-all lacks it, and without it WallpaperManager can't load.
 */
public final class WallpaperDescription
{
}
