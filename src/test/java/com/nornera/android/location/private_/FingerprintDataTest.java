/*
 * Robolectric tests for the location data types. They cover the JSON round trip of a fingerprint,
 * visit events and their ordering, and proximity alerts that only reach the location service with
 * a context and fine-location permission. They also cover MAC address parsing and formatting, cell
 * info read from GSM, LTE and WCDMA cells, and the delay to the next meal time. Each test builds
 * its own objects. The proximity test swaps the LocationManager's service for a recording proxy,
 * so it can see which calls reach it.
 */
package com.nornera.android.location.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.ILocationManager;
import android.location.LocationManager;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.util.TimeUtils;

import java.lang.reflect.Proxy;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FingerprintDataTest {

    @Test
    public void fingerprintGoesToJsonAndBack() throws Exception {
        // The JSON has no provider key, yet the mapped location must report "network" (checked
        // below). The one scan result carries "con":true.
        OutdoorFingerprint fingerprint = OutdoorFingerprintMapper.fromJson(new JSONObject("{\"lat\":48.2,\"lng\":16.37,"
                + "\"acc\":12.5,\"loc_time\":1000,\"bssids_time\":2000,\"scan_results\":[{\"sid\":\"home\",\"bid\":\"aa:01\","
                + "\"lv\":-50,\"con\":true}],\"address\":{\"locality\":\"Wien\",\"country_code\":\"AT\"}}"));
        assertEquals("network", fingerprint.getLocation().getProvider());
        assertTrue(fingerprint.getWifiScan().iterator().next().isConnected());

        // toJson writes the same key names back: "lng", "bssids_time", and "bid" inside each
        // scan_results entry.
        JSONObject json = OutdoorFingerprintMapper.toJson(fingerprint);
        assertEquals(16.37, json.getDouble("lng"), 0);
        assertEquals(2000, json.getLong("bssids_time"));
        assertEquals("aa:01", json.getJSONArray("scan_results").getJSONObject(0).getString("bid"));
        // The address must survive a second fromJson, compared with equals.
        assertEquals(fingerprint.getAddress(), OutdoorFingerprintMapper.fromJson(json).getAddress());
        assertEquals("AT", json.getJSONObject("address").getString("country_code"));
        try {
            // A JSON object holding only "lat" lacks the other fields, so fromJson must throw
            // InvalidMappingException; fail() catches a mapping that returns instead.
            OutdoorFingerprintMapper.fromJson(new JSONObject("{\"lat\":48.2}"));
            fail();
        } catch (InvalidMappingException expected) {
        }
    }

    @Test
    public void visitEventsHandOnTheirFingerprints() {
        OutdoorFingerprint start = new OutdoorFingerprint();
        // Only start gets a wifi timestamp, so the two fingerprints differ; the visit must still
        // hand on end.
        start.setWifiTimestamp(1L);
        OutdoorFingerprint end = new OutdoorFingerprint();
        VisitEvent visit = new VisitEvent(new RawVisitEvent(start, end), "arrival");
        assertSame(end, visit.getFingerprint());
        // The copy constructor must give an event equal to its source.
        assertEquals(visit, new VisitEvent(visit));
        VisitEvent later = new VisitEvent(visit);
        // 30L makes the product a long: 30 * 24 * 3600 * 1000 = 2,592,000,000 ms, which is past
        // the int maximum of 2,147,483,647.
        later.setTimestamp(visit.getTimestamp() + 30L * 24 * 3600 * 1000);
        // compareTo must order by timestamp in both directions.
        assertTrue(later.compareTo(visit) > 0 && visit.compareTo(later) < 0);
        RawVisitEvent empty = new RawVisitEvent();
        // A RawVisitEvent built without arguments still holds a first fingerprint, and it is the
        // same object as the latest one.
        assertSame(empty.getLatestFingerprint(), empty.getFingerprints().get(0));
    }

    @Test
    public void proximityAlertsNeedAContextAndFineLocation() {
        // With a null context, addAlert must return without throwing and without touching any
        // service.
        new ProximityAlertManager(null).addAlert(48.2, 16.37, 100);
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder calls = new StringBuilder();
        // record what reaches the location service
        ReflectionHelpers.setField(app.getSystemService(LocationManager.class), "mService", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ILocationManager.class}, (p, m, a) -> {
                    // Every method called on the proxy adds its name and a space, and null is
                    // returned for all of them, void or not.
                    calls.append(m.getName() + " ");
                    return null;
                }));
        ProximityAlertManager manager = new ProximityAlertManager(app);
        // Fine location is not granted yet, so the expected string below leaves no room for a call
        // here.
        manager.addAlert(48.2, 16.37, 100);
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        manager.addAlert(48.2, 16.37, 100);
        manager.removeAlert();
        // Exactly one requestGeofence, from the call after the grant, then one removeGeofence.
        // Neither the null-context call nor the call without permission reached the service.
        assertEquals("requestGeofence removeGeofence ", calls.toString());
    }

    @Test
    public void macAddressesParseFormatAndGoToProto() {
        NetworkScanResult result = new NetworkScanResult("home", "01:23:45:67:89:AB", "", -60, 2412);
        NetworkScanEntry entry = new NetworkScanEntry(result);
        // Six octets pack into a long, most significant octet first: "01:23:45:67:89:AB" gives
        // 0x0123456789ab.
        assertEquals(0x0123456789abL, entry.getBssid());
        // toProto formats the long back as upper-case hex pairs joined by colons.
        assertEquals("01:23:45:67:89:AB", entry.toProto().getBssid());
        assertEquals("home", entry.toProto().getSsid());
        assertEquals(0x0123456789abL, BssidSignal.fromScanResult(result).toProto().getMac());
        // toString is the formatted MAC followed by the signal level in parentheses.
        assertEquals("01:23:45:67:89:AB (-60)", BssidSignal.fromScanResult(result).toString());
        // All six octets at 0xff give 0xffffffffffff (2^48 - 1), which fits in a long without
        // reaching the sign bit.
        assertEquals(0xffffffffffffL, BssidSignal.MacAddressCodec.parseMac("ff:ff:ff:ff:ff:ff"));
        // A string with only two octets parses to 0 rather than throwing.
        assertEquals(0, BssidSignal.MacAddressCodec.parseMac("ff:ff"));
    }

    @Test
    public void mobileNetworkInfoReadsEachKindOfCell() {
        MobileNetworkInfo gsm = new MobileNetworkInfo(CellInfoGsmBuilder.newBuilder().setCellIdentity(
                CellIdentityGsmBuilder.newBuilder().setCid(10).setLac(20).setMcc("232").setMnc("01").build()).build());
        MobileNetworkInfo lte = new MobileNetworkInfo(CellInfoLteBuilder.newBuilder().setCellIdentity(
                CellIdentityLteBuilder.newBuilder().setCi(30).setTac(40).setMcc("232").setMnc("03").build()).build());
        MobileNetworkInfo wcdma = new MobileNetworkInfo(CellInfoWcdmaBuilder.newBuilder().setCellIdentity(
                CellIdentityWcdmaBuilder.newBuilder().setCid(50).setLac(60).setMcc("232").setMnc("05").build()).build());
        // GSM gives type 1, and the area code is the LAC. The MCC "232" and MNC "01" come back as
        // numbers, so the leading zero drops and "01" becomes 1.
        assertEquals("1 10 20 232 1", gsm.getNetworkType() + " " + gsm.getCellId() + " " + gsm.getAreaCode() + " " + gsm.getMcc() + " " + gsm.getMnc());
        // LTE gives type 2, and the TAC becomes the area code.
        assertEquals("2 30 40 3", lte.getNetworkType() + " " + lte.getCellId() + " " + lte.getAreaCode() + " " + lte.getMnc());
        // WCDMA gives type 3, with its LAC as the area code.
        assertEquals("3 50 60 5", wcdma.getNetworkType() + " " + wcdma.getCellId() + " " + wcdma.getAreaCode() + " " + wcdma.getMnc());
    }

    @Test
    public void mealTimeDelayReachesTheNextMealWithinTenMinutes() {
        // expected becomes the smallest positive gap from now to 12:00, 12:30 or 13:00. At 12:10
        // that is 12:30, so 1,200,000 ms. If all three are already past, expected stays
        // Long.MAX_VALUE.
        long now = System.currentTimeMillis();
        long expected = Long.MAX_VALUE;
        for (Calendar meal : new Calendar[]{TimeUtils.getCalendarForHour(12, 0), TimeUtils.getCalendarForHour(12, 30),
                TimeUtils.getCalendarForHour(13, 0)}) {
            if (meal.getTimeInMillis() > now) {
                expected = Math.min(expected, meal.getTimeInMillis() - now);
            }
        }
        long delay = new MealTimeScheduler().getDelayUntilNextTime();
        // With no meal time left, the scheduler must return Long.MAX_VALUE. Otherwise the delay
        // may be up to 600,000 ms (ten minutes) past the exact gap, but never short of it.
        assertTrue(delay + " " + expected, expected == Long.MAX_VALUE ? delay == expected : delay >= expected && delay <= expected + 600000);
    }
}
