/*
 * Holds one Wi-Fi access point seen in a scan as a JSON-mappable model; each field maps to the
 * short key in its JsonField annotation, and the JSON constructor fills the fields through
 * parseFromJSON. Instances come from a platform ScanResult, from explicit values or from JSON, and
 * the ScanResult constructor converts the platform's boot-relative time to wall-clock
 * milliseconds. equals and hashCode cover every field, including connected and timestamp.
 */
package com.nornera.android.location.private_;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class NetworkScanResult extends JsonableModel
{

    @JsonField(key = "sid")
    private String ssid;

    @JsonField(key = "bid")
    private String bssid;

    @JsonField(key = "cp")
    private String capabilities;

    @JsonField(key = "lv")
    private int level;

    @JsonField(key = "fr")
    private int frequency;

    @JsonField(key = "con")
    private boolean connected;

    /**
     * Wall-clock milliseconds of the sighting, boxed so that null means unknown; hasTimestamp
     * tests for it.
     */
    @JsonField(key = "ap_ts")
    @VisibleForTesting
    protected Long timestamp;

    /**
     * Leaves all fields at their defaults, with a null timestamp.
     */
    public NetworkScanResult()
    {
    }

    /**
     * Copies the platform fields, then sets the timestamp only from API 17 (JELLY_BEAN_MR1)
     * onward; on older versions it stays null.
     */
    @SuppressLint("ObsoleteSdkInt")
    public NetworkScanResult(ScanResult scanResult)
    {
        this(scanResult.SSID, scanResult.BSSID, scanResult.capabilities, scanResult.level, scanResult.frequency);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            this.timestamp = convertTimestamp(scanResult.timestamp);
        }
    }

    public NetworkScanResult(String ssid, String bssid, String capabilities, int level, int frequency)
    {
        this.ssid = ssid;
        // Stored lowercased with Locale.US so the same access point compares equal whatever case
        // the source used; null stays null. setBssid stores its argument unchanged.
        this.bssid = bssid != null ? bssid.toLowerCase(Locale.US) : bssid;
        this.capabilities = capabilities;
        this.level = level;
        this.frequency = frequency;
    }

    /**
     * Fills the fields from JSON by their annotated keys; a mapping failure surfaces as
     * InvalidMappingException.
     */
    public NetworkScanResult(JSONObject json) throws InvalidMappingException
    {
        parseFromJSON(json);
    }

    /**
     * ScanResult.timestamp is microseconds since boot; now minus elapsed time gives boot time in
     * wall-clock ms, to which the scan time is added. Example: now 1 000 000 ms, elapsed 50 000 ms
     * and a scan at 45 000 000 µs (45 000 ms) give 995 000, five seconds ago.
     */
    private long convertTimestamp(long elapsedRealtimeMicros)
    {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime() + TimeUnit.MICROSECONDS.toMillis(elapsedRealtimeMicros);
    }

    public String getSsid()
    {
        return ssid;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setSsid(String ssid)
    {
        this.ssid = ssid;
    }

    public void setConnected(boolean connected)
    {
        this.connected = connected;
    }

    public String getBssid()
    {
        return bssid;
    }

    public void setBssid(String bssid)
    {
        this.bssid = bssid;
    }

    public int getLevel()
    {
        return level;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public boolean hasTimestamp()
    {
        return timestamp != null;
    }

    /**
     * Every field takes part, so the same access point seen at a different level, time or
     * connection state is a different result.
     */
    @Override public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        NetworkScanResult that = (NetworkScanResult) o;

        if (level != that.level)
        {
            return false;
        }
        if (frequency != that.frequency)
        {
            return false;
        }
        if (connected != that.connected)
        {
            return false;
        }
        if (ssid != null ? !ssid.equals(that.ssid) : that.ssid != null)
        {
            return false;
        }
        if (bssid != null ? !bssid.equals(that.bssid) : that.bssid != null)
        {
            return false;
        }
        if (capabilities != null ? !capabilities.equals(that.capabilities) : that.capabilities != null)
        {
            return false;
        }
        return timestamp != null ? timestamp.equals(that.timestamp) : that.timestamp == null;

    }

    /**
     * May be null; check hasTimestamp before unboxing.
     */
    public Long getTimestamp()
    {
        return timestamp;
    }


    /**
     * Mixes the same seven fields as equals.
     */
    @Override public int hashCode()
    {
        int result = ssid != null ? ssid.hashCode() : 0;
        result = 31 * result + (bssid != null ? bssid.hashCode() : 0);
        result = 31 * result + (capabilities != null ? capabilities.hashCode() : 0);
        result = 31 * result + level;
        result = 31 * result + frequency;
        result = 31 * result + (connected ? 1 : 0);
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        return result;
    }

    @Override public String toString()
    {
        final StringBuilder sb = new StringBuilder("NetworkScanResult{");
        sb.append("ssid='").append(ssid).append('\'');
        sb.append(", bssid='").append(bssid).append('\'');
        sb.append(", capabilities='").append(capabilities).append('\'');
        sb.append(", level=").append(level);
        sb.append(", frequency=").append(frequency);
        sb.append(", connected=").append(connected);
        sb.append(", timestamp=").append(timestamp);
        sb.append('}');
        return sb.toString();
    }
}
