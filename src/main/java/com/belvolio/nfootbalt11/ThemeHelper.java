package com.belvolio.nfootbalt11;

import android.content.Context;

public final class ThemeHelper
{
    /** The theme that the manifest gives the application. */
    public static int getThemeId(Context context)
    {
        return context.getApplicationInfo().theme;
    }
}
