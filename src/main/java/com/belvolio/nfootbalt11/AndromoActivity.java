package com.belvolio.nfootbalt11;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. A screen calls setupLayout() from onCreate; the content view, the
 * title and the ad banner come from the hooks that the screen overrides.
 */
public abstract class AndromoActivity extends AppCompatActivity
{
    protected abstract boolean isAdEnabled();

    public abstract String[] getActivityClasses();

    protected abstract String getScreenName();

    protected abstract String getTitleText();

    protected abstract boolean shouldShowInterstitial();

    protected abstract void setupContentView();

    protected void setupLayout()
    {
        setupContentView();
        setTitle(getTitleText());
        if (isAdEnabled())
        {
            initAdBanner();
        }
    }

    /** The base screen has no banner of its own; a screen adds its ad view here. */
    public void initAdBanner()
    {
    }

    public static class InterstitialHelper
    {
        /**
         * Whether an interstitial ad is due on the given screen mode. "none" never shows one, and
         * no interstitial ad service is bundled, so no other mode is due either.
         */
        public boolean shouldShow(Context context, String mode)
        {
            return false;
        }
    }
}
