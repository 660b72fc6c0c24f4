package com.nornera.android.ads.core;

import android.content.Context;
import android.net.Uri;

import com.nornera.android.core.communication.RequestExecutor;
import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.util.RestfulMethod;

/**
 * Calls the tracking addresses of an ad. The listener hears of the outcome on the request's thread.
 */
public final class TrackingRequests
{
    private TrackingRequests()
    {
    }

    public static void sendUrlRequest(Context context, String url, RequestListener<Void> listener)
    {
        RequestExecutor.execute(new HttpRequestBuilder<Void>(new RestfulMethod(url, RestfulMethod.GET), listener));
    }

    /**
     * Sends the time between the click and the return to the app as the query parameter "elapsed".
     */
    public static void sendBackToApplicationRequest(Context context, String url, long elapsedMillis, RequestListener<Void> listener)
    {
        String trackingUrl = Uri.parse(url).buildUpon().appendQueryParameter("elapsed", String.valueOf(elapsedMillis)).build().toString();
        sendUrlRequest(context, trackingUrl, listener);
    }
}
