/*
 * Sends each tracking URL of an ad and keeps per-URL progress in statuses. The constructor seeds
 * an UNREGISTERED entry for the main registration key and for each non-null additional key;
 * register then sends the main key followed by every other key. Request callbacks move an entry to
 * REGISTERED or FAILURE. Only the main key's outcome is written to AdStorage and reported by the
 * return value.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdsConfig;
import com.nornera.android.ads.core.TrackingRequests;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AdRegistrar
{
    private static final String TAG = Logger.makeTag(AdRegistrar.class);

    private Advertisement advertisement;

    /**
     * Keyed by URL; a key is sent again only while UNREGISTERED or FAILURE, so REGISTERING blocks
     * duplicate sends until a callback arrives.
     */
    @VisibleForTesting
    Map<String, RegistrationState> statuses;

    public AdRegistrar(@NonNull Advertisement advertisement)
    {
        this.advertisement = advertisement;
        this.statuses = new HashMap<String, RegistrationState>();

        initStatuses();
    }

    /**
     * Returns true only when a request was started now; REGISTERING is set before sending, so a
     * second call made before the response skips this URL.
     */
    private boolean register(Context context, String registrationUrl, RequestListener<Void> listener)
    {
        boolean result = false;
        RegistrationState registrationState = statuses.get(registrationUrl);

        if (registrationState != RegistrationState.REGISTERED && registrationState != RegistrationState.REGISTERING)
        {
            statuses.put(registrationUrl, RegistrationState.REGISTERING);
            TrackingRequests.sendUrlRequest(context, registrationUrl, listener);
            result = true;
        }

        return result;
    }

    private void initStatuses()
    {
        // An additional key equal to the main key merges into this entry, and the loop in register
        // skips it, so it is sent once.
        statuses.put(advertisement.getRegistrationKey(), RegistrationState.UNREGISTERED);

        Set<String> additionalImpressionUrls = advertisement.getAdditionalKeys();

        if (additionalImpressionUrls != null && !additionalImpressionUrls.isEmpty())
        {
            for (String impressionUrl : additionalImpressionUrls)
            {
                if (impressionUrl != null)
                {
                    statuses.put(impressionUrl, RegistrationState.UNREGISTERED);
                }
            }
        }
    }

    /**
     * The result reflects only the main key: true means its request started now, false means it
     * was already registered or in flight, or something threw. Additional keys are attempted
     * whatever the main key's result was.
     */
    public boolean register(final Context context)
    {
        boolean result;
        try
        {
            final String registrationKey = advertisement.getRegistrationKey();
            result = register(context, registrationKey, new RequestListener<Void>()
            {
                @Override
                public void onRequestFinished(Void object)
                {
                    onSuccess(object);
                }

                public void onSuccess(Void object)
                {
                    statuses.put(registrationKey, RegistrationState.REGISTERED);
                    // Both outcomes of the main key are persisted with the ad, either with a
                    // timestamp or with the exception.
                    AdStorage.getInstance(context).saveRegistration(advertisement, System.currentTimeMillis());
                }

                @Override
                public void onRequestFailed(NorneRaException e)
                {
                    if (e instanceof NorneRaUnhandledException)
                    {
                        // Only NorneRaUnhandledException is escalated as critical; other request
                        // errors are just recorded.
                        CriticalErrorManager.notifyError(TAG, e, AdsConfig.Errors.REPORT_CONFIG, true);
                    }
                    statuses.put(registrationKey, RegistrationState.FAILURE);
                    AdStorage.getInstance(context).saveRegistration(advertisement, e);
                }
            });

            // Additional keys only update statuses; nothing is stored or returned for them.
            for (final String key : statuses.keySet())
            {
                if (!key.equals(advertisement.getRegistrationKey()))
                {
                    register(context, key, new RequestListener<Void>()
                    {
                        @Override
                        public void onRequestFinished(Void object)
                        {
                            onSuccess(object);
                        }

                        public void onSuccess(Void object)
                        {
                            statuses.put(key, RegistrationState.REGISTERED);
                        }

                        @Override
                        public void onRequestFailed(NorneRaException e)
                        {
                            statuses.put(key, RegistrationState.FAILURE);
                        }
                    });
                }
            }
        }
        catch (Throwable t)
        {
            // Any throwable, including one raised while sending an additional key, marks the main
            // key FAILURE, so a later register call sends it again.
            statuses.put(advertisement.getRegistrationKey(), RegistrationState.FAILURE);
            CriticalErrorManager.notifyError(TAG, t, AdsConfig.Errors.REPORT_CONFIG, true);
            result = false;
        }

        return result;
    }

}
