package com.nornera.android.location.private_;

/**
 * Wrapper for SSID and BSSID - easier to print / serialize
 */
public class NetworkScanEntry
{
    private String ssid;
    /**
     * Holds the value parseMac returns for the BSSID. toProto and toString turn it back into text
     * through formatMac.
     */
    private long bssid;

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
        return LocationProtos.WifiNetwork.newBuilder()
                .setBssid(getFormattedBssid())
                .setSsid(ssid)
                .build();
    }

    public void setValues(long bssid, String ssid)
    {
        this.bssid = bssid;
        this.ssid = ssid;
    }

    public void setFromResult(NetworkScanResult scanResult)
    {
        setValues(BssidSignal.MacAddressCodec.parseMac(scanResult.getBssid()), scanResult.getSsid());
    }

    public String getFormattedBssid()
    {
        return BssidSignal.MacAddressCodec.formatMac(bssid);
    }

    public long getBssid()
    {
        return bssid;
    }

    @Override
    public String toString()
    {
        return getFormattedBssid() + ": " + getSsid();
    }
}
