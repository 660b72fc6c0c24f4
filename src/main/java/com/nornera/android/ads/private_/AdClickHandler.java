/*
 * Decides what opening an ad does and, on a real click, launches it. executeClick tries targets in
 * a fixed order: a deep link that some app or custom scheme can open, then the notification-ad
 * screen for ads of type "notification", then the click URL if something can open it, then a valid
 * http URL shown in the in-app mini browser. Both the dry run canHandleClick and the real click go
 * through this one method, so they agree on the outcome. Each opening path records lastOpenUrl,
 * which saveState and restoreState carry across Bundle-based recreation.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.core.AdClickUrls;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.IntentUtils;
import com.nornera.android.core.util.Validator;

public class AdClickHandler
{

    private static final String TAG = Logger.makeTag(AdClickHandler.class);

    @NonNull
    private Advertisement advertisement;

    @NonNull
    private AdClickUrls clickUrls;

    private String lastOpenUrl;

    private static Factory FACTORY = new Factory();

    @VisibleForTesting
    protected AdClickHandler(@NonNull Advertisement advertisement, @NonNull AdClickUrls clickUrls)
    {
        this.advertisement = advertisement;
        this.clickUrls = clickUrls;
    }

    /**
     * Dry run: a throwaway handler walks the same decision chain with isActuallyClicking false, so
     * nothing is started and no state is kept.
     */
    public static boolean canHandleClick(Context context, Advertisement advertisement, AdClickUrls clickUrls)
    {
        return new AdClickHandler(advertisement, clickUrls).executeClick(context, false);
    }

    private boolean canHandleUrl(Context context, String url)
    {
        // A URL counts as openable if an activity resolves an intent for it or IntentHelper treats
        // its scheme as custom; openUrl uses the same split to pick how to launch it.
        return Device.canHandleIntentForUri(context, url) || IntentHelper.isCustomScheme(context, url);
    }

    // When isActuallyClicking is false, only checks whether the click could be handled.
    private boolean executeClick(Context context, boolean isActuallyClicking)
    {
        if (isActuallyClicking)
        {
            DevLogger.i("Performing ad click action");
        }

        // The deep link beats every other target, but only if it can be opened; an unresolvable
        // one just gets a log line and falls through to the regular content.
        if (clickUrls.getDeepLink() != null && canHandleUrl(context, clickUrls.getDeepLink()))
        {
            if (isActuallyClicking)
            {
                openUrl(context, clickUrls.getDeepLink());
                return true;
            }
            return true;
        }

        if (clickUrls.getDeepLink() != null)
        {
            if (isActuallyClicking)
            {
                DevLogger.i("No activity found to handle the deeplink '" + clickUrls.getDeepLink() + "'. Regular content will be shown.");
            }
        }

        // Notification ads never use the click URL; the casts below assume that an ad of type
        // "notification" is a NotificationAd.
        if (advertisement.getType().equals("notification"))
        {
            if (isActuallyClicking)
            {
                boolean hasIconUrl = !Validator.isNullOrEmpty(((NotificationAd) advertisement).getIconUrl());
                // With an icon URL the full notification-ad screen is shown; without one, only its
                // content URL opens in the mini browser.
                if (hasIconUrl)
                {
                    AdActivity.startActivityToShowNotificationAd(context, (NotificationAd) advertisement);
                }
                else
                {
                    AdActivity.startActivityToShowAdContentInMiniBrowser(context, ((NotificationAd) advertisement).getContentUrl());
                }
                lastOpenUrl = "notification://"+ advertisement.getId();
                return true;
            }
            return true;
        }
        else if (canHandleUrl(context, clickUrls.getUrl()))
        {
            if (isActuallyClicking)
            {
                openUrl(context, clickUrls.getUrl());
                return true;
            }
            return true;
        }
        else if (Validator.isValidHttpUrl(clickUrls.getUrl()))
        {
            if (isActuallyClicking)
            {
                AdActivity.startActivityToShowAdContentInMiniBrowser(context, clickUrls.getUrl());
                lastOpenUrl = clickUrls.getUrl();
                return true;
            }
            return true;
        }


        if (isActuallyClicking)
        {
            DevLogger.i("Click not performed. No activity found to handle the ad url: '" + clickUrls.getUrl() + "'");
        }

        // False means no target applied, e.g. a non-notification ad whose URL nothing resolves and
        // which is not a valid http URL.
        return false;
    }

    public static Factory getFactory()
    {
        return FACTORY;
    }

    private void openUrl(Context context, String url)
    {
        if (IntentHelper.isCustomScheme(context, url))
        {
            IntentHelper.open(context, url);
        }
        else
        {
            context.startActivity(IntentUtils.getIntentForUri(context, url));
        }

        lastOpenUrl = url;
    }

    @Nullable
    public String getLastOpenUrl()
    {
        return lastOpenUrl;
    }

    public void saveState(@NonNull Bundle outState)
    {
        outState.putSerializable("adClickUrl", clickUrls);
        outState.putSerializable("ad", advertisement);
        outState.putString("lastOpenUrl", lastOpenUrl);
    }

    public boolean click(Context context)
    {
        return executeClick(context, true);
    }

    /**
     * The saved ad and click URLs replace the current ones only when present and non-null, so a
     * partial Bundle keeps the constructor values; lastOpenUrl is copied as stored, null included.
     */
    public void restoreState(@Nullable Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey("ad"))
            {
                Advertisement savedAd = (Advertisement) savedInstanceState.getSerializable("ad");
                if (savedAd != null)
                {
                    advertisement = savedAd;
                }
            }

            if (savedInstanceState.containsKey("adClickUrl"))
            {
                AdClickUrls savedAdClickUrls = (AdClickUrls) savedInstanceState.getSerializable("adClickUrl");
                if (savedAdClickUrls != null)
                {
                    clickUrls = savedAdClickUrls;
                }
            }
            if (savedInstanceState.containsKey("lastOpenUrl"))
            {
                lastOpenUrl = savedInstanceState.getString("lastOpenUrl");
            }
        }
    }

    /**
     * Builds handlers through the protected constructor; getFactory hands out one shared instance.
     */
    public static class Factory
    {
        public AdClickHandler create(Advertisement advertisement, AdClickUrls clickUrls)
        {
            return new AdClickHandler(advertisement, clickUrls);
        }
    }
}
