package com.belvolio.nfootbalt11;

public final class WallpaperSupport
{
    /** Setting a wallpaper is offered on every release this app supports. */
    public static boolean isDisabled()
    {
        return false;
    }
}
