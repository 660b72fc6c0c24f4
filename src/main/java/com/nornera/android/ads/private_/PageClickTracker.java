/*
 * Reports a click on an ad and, later, the user's return to the app along with the time spent
 * away. registerClick stamps lastClickTimestamp and sends the click URL; registerBackToApplication
 * measures from that stamp and sends the back-to-application URL, so a click must be registered
 * first. Each request result is stored in AdStorage and passed to the optional listener, and
 * throwables are reported instead of propagating. saveState and restoreState carry the ad, click
 * URLs and timestamp across Bundle-based recreation.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdClickUrls;
import com.nornera.android.ads.core.AdsConfig;
import com.nornera.android.ads.core.TrackingRequests;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;

public class PageClickTracker
{
    private static final String TAG = Logger.makeTag(PageClickTracker.class);

    private Advertisement advertisement;

    private AdClickUrls clickUrls;

    /**
     * SystemClock.elapsedRealtime() reading of the last click in milliseconds, on a since-boot
     * clock that keeps counting while the device sleeps; 0 means no click yet.
     */
    @VisibleForTesting
    long lastClickTimestamp;

    public PageClickTracker(Advertisement advertisement, AdClickUrls clickUrls)
    {
        this.advertisement = advertisement;
        this.clickUrls = clickUrls;
    }

    @VisibleForTesting
    public AdClickUrls getClickUrls()
    {
        return clickUrls;
    }

    public void registerClick(final Context context)
    {
        registerClick(context, null);
    }

    @VisibleForTesting
    public void registerClick(final Context context, @Nullable final RequestListener<Void> listener)
    {
        try
        {
            // Stamped before the request is sent, so even a failed click request still lets
            // back-to-application be measured.
            lastClickTimestamp = SystemClock.elapsedRealtime();
            TrackingRequests.sendUrlRequest(context, advertisement.getClickRegistrationUrl(), new RequestListener<Void>()
            {

                @Override
                public void onRequestFinished(Void result)
                {
                    onSuccess(result);
                }

                public void onSuccess(Void result)
                {
                    AdStorage.getInstance(context).saveClick(advertisement, System.currentTimeMillis());
                    if (listener != null)
                    {
                        // The caller's listener receives null rather than the request's result,
                        // and only after the click has been saved.
                        listener.onRequestFinished(null);
                    }
                }

                @Override
                public void onRequestFailed(NorneRaException exception)
                {
                    if (exception instanceof NorneRaUnhandledException)
                    {
                        CriticalErrorManager.notifyError(TAG, exception, AdsConfig.Errors.REPORT_CONFIG, true);
                    }
                    AdStorage.getInstance(context).saveClick(advertisement, exception);
                    if (listener != null)
                    {
                        listener.onRequestFailed(exception);
                    }
                }
            });
        }
        catch (Throwable throwable)
        {
            // Covers anything thrown before or while sending; the listener sees it wrapped as
            // NorneRaUnhandledException, so callers learn of failure through the listener and not
            // through an exception.
            CriticalErrorManager.notifyError(TAG, throwable, AdsConfig.Errors.REPORT_CONFIG, true);
            if (listener != null)
            {
                listener.onRequestFailed(new NorneRaUnhandledException(throwable));
            }
        }
    }

    public void saveState(@NonNull Bundle outState)
    {
        outState.putSerializable("ClickedUrls", clickUrls);
        outState.putSerializable("Advertisement", advertisement);
        // The timestamp is saved along with the ad so an elapsed time can still be computed after
        // the tracker is recreated.
        outState.putLong("LastClickTimestamp", lastClickTimestamp);
    }

    public void registerBackToApplication(final Context context)
    {
        registerBackToApplication(context, null);
    }

    @VisibleForTesting
    public void registerBackToApplication(final Context context, @Nullable final RequestListener<Void> listener)
    {
        try
        {
            // With no recorded click there is nothing to measure from; the listener gets a
            // NorneRaException and no request is sent.
            if (lastClickTimestamp == 0L)
            {
                if (listener != null)
                {
                    listener.onRequestFailed(new NorneRaException("Register a click before attempting to register backToApplication"));
                }
                return;
            }

            // Example: a click stamped at 120000 ms and a return at 185000 ms give 65000 ms, which
            // is both sent and saved.
            final long elapsed = SystemClock.elapsedRealtime() - lastClickTimestamp;

            TrackingRequests.sendBackToApplicationRequest(context, advertisement.getBackToApplicationUrl(), elapsed, new RequestListener<Void>()
            {
                @Override
                public void onRequestFinished(Void result)
                {
                    onSuccess(result);
                }

                public void onSuccess(Void result)
                {
                    // elapsed was captured as a final before sending, so the stored value equals
                    // the one sent and is not a later reading.
                    AdStorage.getInstance(context).saveBackToApplication(advertisement, elapsed);
                    if (listener != null)
                    {
                        listener.onRequestFinished(null);
                    }
                }

                @Override
                public void onRequestFailed(NorneRaException exception)
                {
                    if (exception instanceof NorneRaUnhandledException)
                    {
                        CriticalErrorManager.notifyError(TAG, exception, AdsConfig.Errors.REPORT_CONFIG, true);
                    }
                    AdStorage.getInstance(context).saveBackToApplication(advertisement, exception);
                    if (listener != null)
                    {
                        listener.onRequestFailed(exception);
                    }
                }
            });
        }
        catch (Throwable throwable)
        {
            CriticalErrorManager.notifyError(TAG, throwable, AdsConfig.Errors.REPORT_CONFIG, true);
            if (listener != null)
            {
                listener.onRequestFailed(new NorneRaUnhandledException(throwable));
            }
        }

    }

    public void restoreState(@Nullable Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {

            // Missing keys keep their current values; present keys are cast and assigned as
            // stored, null included, and a restored 0 timestamp means a click must be registered
            // again.
            if (savedInstanceState.containsKey("Advertisement"))
            {
                advertisement = (Advertisement) savedInstanceState.getSerializable("Advertisement");
            }

            if (savedInstanceState.containsKey("ClickedUrls"))
            {
                clickUrls = (AdClickUrls) savedInstanceState.getSerializable("ClickedUrls");
            }

            if (savedInstanceState.containsKey("LastClickTimestamp"))
            {
                lastClickTimestamp = savedInstanceState.getLong("LastClickTimestamp");
            }

        }
    }

    /**
     * Equality uses only the ad and click URLs; lastClickTimestamp is ignored, so trackers that
     * differ only in click time compare equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        PageClickTracker that = (PageClickTracker) o;

        if (advertisement != null ? !advertisement.equals(that.advertisement) : that.advertisement != null)
        {
            return false;
        }
        return clickUrls != null ? clickUrls.equals(that.clickUrls) : that.clickUrls == null;

    }

    @Override
    public int hashCode()
    {
        // Standard 31-multiplier combination with null fields counted as 0, matching the fields
        // equals compares.
        int result = clickUrls != null ? clickUrls.hashCode() : 0;
        result = 31 * result + (advertisement != null ? advertisement.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "{ad: " + advertisement + ", adClickUrls: " + getClickUrls() + "}";
    }
}
