/*
 * Serves Wi-Fi scan requests that arrive as LocalizationTaskFactory events, answering each with a
 * list of NetworkScanResult and a time in milliseconds. A request is served from lastScanResult
 * while that is at most two seconds old; otherwise it starts one platform scan, or joins the scan
 * already running, and waits in pendingCallbacks. The receiver registered in onStart, when policy
 * allows Wi-Fi, hears scan-result and Wi-Fi state broadcasts. onReceive then reads the system's
 * results, caches them and delivers them to every waiter, while a timeout armed per started scan
 * fails the waiters if nothing arrives. scanInProgress, pendingCallbacks and lastScanResult are
 * the shared state, and onPause or onStop unregister the receiver.
 */
package com.nornera.android.location.private_;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Pair;

import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.EventSubscriber;
import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Is itself the receiver for scan and Wi-Fi state broadcasts, a module for the runner, and
 * forwards uncaught exceptions to the component.
 */
public class WifiScanner extends BroadcastReceiver implements LocationModule, Thread.UncaughtExceptionHandler
{
    public static final String LOG_TAG = Logger.makeTag(WifiScanner.class);

    /**
     * The last delivered or seeded scan, as the list and its time in wall-clock ms; requestScan
     * serves it again while its age is within getCacheValidity.
     */
    @AccessedByTests
    private Pair<List<NetworkScanResult>, Long> lastScanResult;

    @VisibleForTesting
    protected LocationComponent component;
    /**
     * Null until onStart finds Wi-Fi allowed; isWifiAvailable is false while it is null.
     */
    public WifiManager wifiManager;

    /**
     * True from startScan until the next broadcast handled in onReceive or the timeout; while
     * true, requests wait instead of starting another scan.
     */
    private boolean scanInProgress;
    private Set<WifiScanCallbackWrapper> pendingCallbacks;
    /**
     * Tracks registration so that onPause and onStop unregister only a registered receiver.
     */
    private boolean receiverRegistered;

    /**
     * Age limit, 60 minutes, for the system scan that onStart may seed into the cache.
     */
    private static long CACHE_DURATION_MS = TimeUnit.MINUTES.toMillis(60);
    /**
     * Age limit, 2000 ms, for a cached scan that requestScan may serve.
     */
    private static long SCAN_THROTTLE_MS = TimeUnit.SECONDS.toMillis(2);

    /**
     * Listens for scan results and Wi-Fi state changes; the runner thread's handler is passed so
     * that onReceive runs on that handler's thread.
     */
    @VisibleForTesting
    protected void registerScanReceiver()
    {
        IntentFilter wifiScanReceivedFilter = new IntentFilter();
        wifiScanReceivedFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        wifiScanReceivedFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        component.getContext().registerReceiver(this, wifiScanReceivedFilter, "", component.getRunner().getThread(this).getHandler());
    }

    public WifiScanner(LocationComponent component)
    {
        this.component = component;
        this.pendingCallbacks = new HashSet<>();
        this.scanInProgress = false;
    }

    /**
     * Wraps a caller's callback; its count rises after each delivered scan, which the timeout
     * compares against.
     */
    private class WifiScanCallbackWrapper extends WifiScanCallback
    {
        WifiScanCallback delegate;
        int callCount;

        WifiScanCallbackWrapper(WifiScanCallback delegate)
        {
            super(WifiScanner.this);
            this.delegate = delegate;
            this.callCount = 0;
        }

        @Override
        public void onScanResults(Collection<NetworkScanResult> scanResults, long timestamp)
        {
            delegate.onScanResults(scanResults, timestamp);
            // Counted after the delegate returns, so a delegate that throws leaves the count
            // unchanged.
            callCount++;
        }

        @Override
        public void onFailure(LocationError error)
        {
            delegate.onFailure(error);
        }

        /**
         * Equal when the counts match and the delegates are equal or both null, so the same
         * callback wrapped twice is stored once in pendingCallbacks while the counts agree.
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

            WifiScanCallbackWrapper that = (WifiScanCallbackWrapper) o;

            if (callCount != that.callCount)
            {
                return false;
            }
            return !(delegate != null ? !delegate.equals(that.delegate) : that.delegate != null);

        }

        @Override
        public int hashCode()
        {
            int result = delegate != null ? delegate.hashCode() : 0;
            result = 31 * result + callCount;
            return result;
        }

        @Override
        public String toString()
        {
            return "WifiScanHandler{" + "wifiScanListener=" + delegate + ", scanId=" + callCount + '}';
        }
    }


    /**
     * Converts each platform result in order and marks as connected the one whose BSSID equals the
     * connected network's; the comparison uses the platform strings, before NetworkScanResult
     * lowercases its copy. An empty input gives an empty list.
     */
    @VisibleForTesting
    protected static List<NetworkScanResult> toNetworkScanResults(List<ScanResult> scanResults, WifiInfo wifiInfo)
    {
        List<NetworkScanResult> results = new ArrayList<>();
        for (ScanResult scanResult : scanResults)
        {
            NetworkScanResult networkScanResult = new NetworkScanResult(scanResult);
            if (wifiInfo != null && wifiInfo.getBSSID() != null && wifiInfo.getBSSID().equals(scanResult.BSSID))
            {
                networkScanResult.setConnected(true);
            }
            results.add(networkScanResult);
        }
        return results;
    }

    /**
     * Fails early with unavailable, sent to the caller's own callback, when scanning is not
     * possible; otherwise requestScan chooses between cache, a new scan and waiting.
     */
    private void dispatchRequest(WifiScanCallback request)
    {
        if (canScan())
        {
            requestScan(request);
        }
        else
        {
            component.getRunner().publish(LocationError.unavailable(), Collections.singletonList(request));
        }
    }

    private boolean canScan()
    {
        return isWifiAvailable() && WifiScanPolicy.isScanAllowed(component.getContext());
    }

    /**
     * Reads the system's current results rather than anything carried by the broadcast. A null
     * list is still delivered with the current time, but only a non-null list replaces the cache;
     * the waiters are copied before delivery because the set is cleared right after.
     */
    private void notifyResults()
    {
        List<NetworkScanResult> networkResults = getScanResults();
        long currentTimestamp = System.currentTimeMillis();
        if (networkResults != null)
        {
            this.lastScanResult = new Pair<>(networkResults, currentTimestamp);
        }
        ConnectivityEvent event = new ConnectivityEvent(networkResults, currentTimestamp);
        component.getRunner().deliver(event, new HashSet<WifiScanCallback>(this.pendingCallbacks));
        this.pendingCallbacks.clear();
    }

    private void unregisterScanReceiver()
    {
        component.getContext().unregisterReceiver(this);
        receiverRegistered = false;
    }

    /**
     * Latest timestamp among results that have one, or null when none do or the list is null or
     * empty. Example: timestamps of none, 5000 and 3000 give 5000.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    @TargetApi(value = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected Long getLatestTimestamp(List<NetworkScanResult> networkScanResults)
    {
        Long timestamp = null;
        if (networkScanResults != null && networkScanResults.size() > 0)
        {
            for (NetworkScanResult networkScanResult : networkScanResults)
            {
                timestamp = networkScanResult.hasTimestamp() ? Long.valueOf(Math.max(networkScanResult.getTimestamp(), timestamp != null ? timestamp : 0)) : timestamp;
            }
        }
        return timestamp;
    }

    /**
     * When Wi-Fi is allowed, sets up the manager and the receiver and seeds the cache from the
     * system's existing results if the newest is under 60 minutes old. The seed keeps that scan's
     * own time, so requestScan serves it only while that time is within 2 seconds.
     */
    @Override
    public void onStart()
    {
        if (WifiScanPolicy.isWifiAllowed(component.getContext()))
        {
            wifiManager = createWifiManager();
            registerScanReceiver();
            receiverRegistered = true;
            if (isWifiAvailable())
            {
                List<NetworkScanResult> networkScanResults = getScanResults();
                Long timestamp = getLatestTimestamp(networkScanResults);
                if (timestamp != null && CACHE_DURATION_MS > System.currentTimeMillis() - timestamp)
                {
                    lastScanResult = new Pair<>(networkScanResults, timestamp);
                }
            }
        }

        // Subscribes even when Wi-Fi is not allowed; the manager then stays null and requests fail
        // with unavailable in dispatchRequest.
        component.getRunner().subscribe(LocalizationTaskFactory.class, new EventSubscriber<LocalizationTaskFactory>(this)
        {
            @Override
            public LocationModule getModule()
            {
                return WifiScanner.this;
            }

            @Override
            public void onEvent(LocalizationTaskFactory value)
            {
                dispatchRequest(value.getCallback());
            }
        });
    }

    @VisibleForTesting
    protected void scheduleDelivery(final WifiScanCallbackWrapper request)
    {
        // Snapshot of the wrapper's count; if a scan reached it meanwhile, the count differs and
        // the timeout does nothing, otherwise it clears scanInProgress and fails all current
        // waiters with a timeout.
        final int scanId = request.callCount;
        this.component.getRunner().postDelayed(this, new Runnable()
        {
            public void run()
            {
                if (scanId == request.callCount)
                {
                    scanInProgress = false;
                    component.getRunner().publish(LocationError.timeout(), new HashSet<WifiScanCallback>(pendingCallbacks));
                    pendingCallbacks.clear();
                }
            }
        }, getScanTimeout(), TimeUnit.MILLISECONDS);
    }

    /**
     * Takes the first case that applies: a cache no older than getCacheValidity goes to this
     * caller only; with no scan running and scanning possible, this caller starts one and arms its
     * timeout; with one running, it waits; otherwise it fails with unavailable. Example: a cache
     * stamped 10 000 ms and a request at 11 500 ms give 1500, within 2000, so the cache is served.
     */
    @VisibleForTesting()
    protected void requestScan(final WifiScanCallback request)
    {
        WifiScanCallbackWrapper requestWrapper = new WifiScanCallbackWrapper(request);
        long currentTimestamp = System.currentTimeMillis();

        if (this.lastScanResult != null && currentTimestamp - this.lastScanResult.second <= getCacheValidity())
        {
            component.getRunner().deliver(new ConnectivityEvent(this.lastScanResult.first, this.lastScanResult.second), Collections.singletonList(requestWrapper));
        }
        else if (!scanInProgress && canScan())
        {
            // Set before startScan so the state already shows a running scan and this waiter when
            // results come back.
            scanInProgress = true;
            pendingCallbacks.add(requestWrapper);
            scheduleDelivery(requestWrapper);
            wifiManager.startScan();
        }
        else if (scanInProgress)
        {
            pendingCallbacks.add(requestWrapper);
        }
        else
        {
            component.getRunner().publish(LocationError.unavailable(), Collections.singletonList(requestWrapper));
        }
    }

    /**
     * Done as a runner task: waiters are dropped without an answer, the receiver is unregistered
     * if still registered, then the module leaves the registry.
     */
    @Override
    public void onStop()
    {
        component.getRunner().execute(this, new Runnable()
        {
            public void run()
            {
                pendingCallbacks.clear();
                if (receiverRegistered)
                {
                    unregisterScanReceiver();
                }
                component.getModuleRegistry().unregister(WifiScanner.this);
            }
        });
    }

    /**
     * Removes only the receiver; waiters and scanInProgress remain and are left to the timeout.
     */
    @Override
    public void onPause()
    {
        if (receiverRegistered)
        {
            unregisterScanReceiver();
        }
    }

    @Override
    public void onReady()
    {

    }

    @VisibleForTesting
    protected WifiManager createWifiManager()
    {
        return (WifiManager) component.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * True when location permission is granted or Validator reports a version below Android 23,
     * the manager exists, and Wi-Fi is on or, from Android 18, scanning is always available.
     */
    public boolean isWifiAvailable()
    {
        return (Validator.isBelowAndroid23() || Validator.isPermissionEnabled(component.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                Validator.isPermissionEnabled(component.getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION)) &&
                wifiManager != null &&
                (wifiManager.isWifiEnabled() ||
                        (Validator.isAboveOrEqualsToAndroid18() && wifiManager.isScanAlwaysAvailable()));
    }

    /**
     * Null when Wi-Fi is unavailable or not allowed, or when the system gives no list.
     */
    @Nullable
    @VisibleForTesting
    protected List<NetworkScanResult> getScanResults()
    {
        List<NetworkScanResult> results = null;
        if (isWifiAvailable() && WifiScanPolicy.isWifiAllowed(component.getContext()))
        {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if (scanResults != null)
            {
                results = toNetworkScanResults(scanResults, wifiInfo);
            }
        }
        return results;
    }

    /**
     * Cache validity equals the throttle interval, 2000 ms.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    protected long getCacheValidity()
    {
        return SCAN_THROTTLE_MS;
    }

    /**
     * Read from the scan config on each call, in milliseconds as scheduleDelivery uses it.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    protected long getScanTimeout()
    {
        return LocationConfigHandler.getScanConfig(component.getContext()).getWifiScanTimeout();
    }


    /**
     * Posted to the runner before touching shared state. Any broadcast ends scanInProgress. A
     * state change delivers only when Wi-Fi became disabled, so waiters get the current, possibly
     * null, results instead of waiting for the timeout; a scan-results broadcast, which has no
     * state extra, always delivers.
     */
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        component.getRunner().post(this, new Runnable()
        {
            public void run()
            {
                scanInProgress = false;
                if (intent.hasExtra(WifiManager.EXTRA_WIFI_STATE))
                {
                    if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) == WifiManager.WIFI_STATE_DISABLED)
                    {
                        notifyResults();
                    }
                }
                else
                {
                    notifyResults();
                }
            }
        });
    }

    /**
     * Forwards to the component together with this module.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        component.handleUncaughtException(thread, throwable, this);
    }
}
