package com.nornera.android.location.private_;

/**
 * Wrapper for SSID and BSSID - easier to print / serialize
 */
public class NetworkScanEntry
{
    private String ssid;
    /**
     * Holds the value parseMac returns for the BSSID, not a time. toProto and toString turn it
     * back into text through formatMac.
     */
    private long timestamp;

    public NetworkScanEntry(NetworkScanResult scanResult)
    {
        setFromResult(scanResult);
    }

    private String getSsid()
    {
        return ssid;
    }

    public LocationProtos.WifiNetwork toProto()
    {
        // setBssid receives the BSSID formatted back from the timestamp field.
        return LocationProtos.WifiNetwork.newBuilder()
                .setBssid(getFormattedTimestamp())
                .setSsid(ssid)
                .build();
    }

    public void setValues(long timestamp, String ssid)
    {
        this.timestamp = timestamp;
        this.ssid = ssid;
    }

    public void setFromResult(NetworkScanResult scanResult)
    {
        setValues(BssidSignal.MacAddressCodec.parseMac(scanResult.getBssid()), scanResult.getSsid());
    }

    public String getFormattedTimestamp()
    {
        return BssidSignal.MacAddressCodec.formatMac(timestamp);
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public String toString()
    {
        return getFormattedTimestamp() + ": " + getSsid();
    }
}
