package com.belvolio.nfootbalt11;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service's banner: the ad service is not part of this build, so no ad is
 * served and the ad area stays empty.
 */
public final class BannerAds
{
    public static void load(Activity activity, LinearLayout adLayout)
    {
    }
}
