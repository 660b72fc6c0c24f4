/*
 * Loads one ad on a background request, shows its text on the main thread and tracks its
 * impression, its click and the return to the app. loadAd builds the URL, parses the body into an
 * Advertisement and posts show() to the main looper. show sets up the registrar, click tracker and
 * click handler that pause, resume and performClick then use. The paused flag holds back
 * registration while the view is off screen, and awaitingReturn links a successful click to the
 * next resume.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.nornera.android.ads.core.AdsConfig;
import com.nornera.android.ads.private_.AdClickHandler;
import com.nornera.android.ads.private_.AdRegistrar;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.PageClickTracker;
import com.nornera.android.core.communication.RequestExecutor;
import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.exception.NorneRaException;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Shows one ad of its type, asked from the ad server (AdsConfig) with the query parameter "type".
 * An empty answer means no ad. The impression is registered once the ad is loaded and the view is
 * not paused; a tap registers the click and opens the ad; the next resume after a click registers
 * the return to the app.
 */
public class AdView extends TextView
{
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdType type = AdType.SMART_BANNER;

    private AdListener adListener;

    private Advertisement advertisement;

    private AdRegistrar registrar;

    private PageClickTracker clickTracker;

    private AdClickHandler clickHandler;

    /**
     * Volatile because isLoaded may be read on another thread than the one where show and pause
     * write it.
     */
    private volatile boolean loaded;

    private boolean paused;

    /**
     * Set only after the click handler opened the ad; the next resume clears it and sends the
     * return event once.
     */
    private boolean awaitingReturn;

    public AdView(Context context)
    {
        super(context);
        // Makes taps reach performClick, since a TextView is not clickable by default.
        setClickable(true);
    }

    public void setType(AdType type)
    {
        this.type = type;
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void loadAd()
    {
        String serverUrl = AdsConfig.getAdServerUrl();
        if (serverUrl == null)
        {
            onFailed("No ad server set");
            return;
        }
        // The enum constant's name becomes the query parameter, for example type=SMART_BANNER.
        String url = Uri.parse(serverUrl).buildUpon().appendQueryParameter("type", type.name()).build().toString();
        RequestExecutor.execute(new HttpRequestBuilder<Advertisement>(new RestfulMethod(url, RestfulMethod.GET), new RequestListener<Advertisement>()
        {
            @Override
            public void onRequestFinished(final Advertisement result)
            {
                // The listener runs on the request's thread, so show, which changes the view, is
                // posted to the main looper.
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        show(result);
                    }
                });
            }

            @Override
            public void onRequestFailed(final NorneRaException exception)
            {
                // onFailed posts to the main looper itself, so network errors and errors thrown by
                // parseResponse reach the listener on the main thread.
                onFailed(exception.getMessage());
            }
        })
        {
            @Override
            public Advertisement parseResponse(byte[] response) throws Exception
            {
                // A body of only whitespace counts as empty. The NorneRaException passes its
                // message "No ad" unchanged to onRequestFailed, while a JSON error is wrapped by
                // RequestExecutor.
                String body = new String(response, StandardCharsets.UTF_8).trim();
                if (body.isEmpty())
                {
                    throw new NorneRaException("No ad");
                }
                return Advertisement.fromJson(new JSONObject(body));
            }
        });
    }

    private void show(Advertisement ad)
    {
        advertisement = ad;
        registrar = new AdRegistrar(ad);
        clickTracker = new PageClickTracker(ad, ad.getClickUrls());
        clickHandler = AdClickHandler.getFactory().create(ad, ad.getClickUrls());
        // A new ad drops any return still pending from the previous ad.
        awaitingReturn = false;
        setText(ad.getText());
        loaded = true;
        // While paused, the impression waits until resume() registers it.
        if (!paused)
        {
            registrar.register(getContext());
        }
        if (adListener != null)
        {
            adListener.onAdLoaded();
        }
    }

    private void onFailed(final String message)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null)
                {
                    adListener.onAdFailedToLoad(message);
                }
            }
        });
    }

    /**
     * Stops registering the ad while the view is off screen. With isFinishing, the ad is let go too,
     * until the next loadAd().
     */
    public void pause(boolean isFinishing)
    {
        // resume() clears this flag and registers the ad through the registrar.
        paused = true;
        if (isFinishing)
        {
            // With the ad dropped, resume and performClick do nothing until show runs again.
            loaded = false;
            advertisement = null;
        }
    }

    public void resume()
    {
        paused = false;
        // No ad has arrived yet, or pause(true) let it go, so there is nothing to register or
        // track.
        if (advertisement == null)
        {
            return;
        }
        registrar.register(getContext());
        // Only the first resume after a successful click sends the return event.
        if (awaitingReturn)
        {
            awaitingReturn = false;
            clickTracker.registerBackToApplication(getContext());
        }
    }

    @Override
    public boolean performClick()
    {
        // The superclass plays the click sound and calls any OnClickListener before the ad is
        // handled.
        super.performClick();
        if (advertisement == null)
        {
            return false;
        }
        // The click is recorded before the handler tries to open the ad, so it is sent even when
        // opening fails.
        clickTracker.registerClick(getContext());
        // If the handler cannot open the ad, no return is awaited and the listener is not told.
        if (!clickHandler.click(getContext()))
        {
            return false;
        }
        awaitingReturn = true;
        if (adListener != null)
        {
            adListener.onAdClicked();
        }
        return true;
    }
}
