package com.nornera.android.location.private_;

import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;

/**
 * On demand collectable of Mobile Network information
 */
public class MobileNetworkInfo
{

    /**
     * Set by the constructors to 1 for GSM, 2 for LTE and 3 for WCDMA. The no-argument constructor
     * leaves this and every other field at 0.
     */
    private int networkType;
    private int cellId;
    private int areaCode;
    private int signalStrength;
    private int mnc;
    private int mcc;

    public MobileNetworkInfo()
    {
    }

    /**
     * Constructor for the mobile network
     * @param cellInfo mobile network information (level 2G)
     */
    public MobileNetworkInfo(CellInfoGsm cellInfo)
    {
        // Identity and strength values are copied exactly as Android reports them. There is no
        // check for the Integer.MAX_VALUE that Android returns for an unknown field.
        CellIdentityGsm cellIdentity = cellInfo.getCellIdentity();
        CellSignalStrengthGsm signalStrength = cellInfo.getCellSignalStrength();
        this.networkType = 1;
        this.cellId = cellIdentity.getCid();
        this.areaCode = cellIdentity.getLac();
        this.signalStrength = signalStrength.getDbm();
        this.mcc = cellIdentity.getMcc();
        this.mnc = cellIdentity.getMnc();
    }

    /**
     * Constructor for the mobile network
     * @param cellInfo mobile network information (level 4G)
     */
    public MobileNetworkInfo(CellInfoLte cellInfo)
    {
        CellIdentityLte cellIdentity = cellInfo.getCellIdentity();
        CellSignalStrengthLte signalStrength = cellInfo.getCellSignalStrength();
        this.networkType = 2;
        // LTE has no CID or LAC, so the cell identity and the tracking area code fill the same two
        // fields that GSM and WCDMA use.
        this.cellId = cellIdentity.getCi();
        this.areaCode = cellIdentity.getTac();
        this.signalStrength = signalStrength.getDbm();
        this.mcc = cellIdentity.getMcc();
        this.mnc = cellIdentity.getMnc();
    }


    /**
     * Constructor for the mobile network
     * @param cellInfo mobile network information (level 3G)
     */
    public MobileNetworkInfo(CellInfoWcdma cellInfo)
    {
        CellIdentityWcdma cellIdentity = cellInfo.getCellIdentity();
        CellSignalStrengthWcdma signalStrength = cellInfo.getCellSignalStrength();
        this.networkType = 3;
        this.cellId = cellIdentity.getCid();
        this.areaCode = cellIdentity.getLac();
        this.signalStrength = signalStrength.getDbm();
        this.mcc = cellIdentity.getMcc();
        this.mnc = cellIdentity.getMnc();
    }


    /**
     * Returns the network constant which indicates the type of network
     */
    public int getNetworkType()
    {
        return networkType;
    }

    /**
     * Returns the cell identifier
     */
    public int getCellId()
    {
        return cellId;
    }

    /**
     * Returns the location area code.
     * @return area code
     */
    public int getAreaCode()
    {
        return areaCode;
    }

    /**
     * The signal strength using a measure of dBm (dBm)
     * @return the signal strength
     */
    public int getSignalStrength()
    {
        return signalStrength;
    }

    /**
     * Returns the mobile country code (MCC)
     * @return MCC
     */
    public int getMcc()
    {
        return mcc;
    }

    /**
     * Returns the Mobile Network Code (MNC).
     * @return mnc
     */
    public int getMnc()
    {
        return mnc;
    }

    /**
     * Every field is compared, including signalStrength, so the same cell read at two different
     * dBm values is not equal.
     */
    @Override public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final MobileNetworkInfo that = (MobileNetworkInfo) o;

        if (cellId != that.cellId)
        {
            return false;
        }
        if (areaCode != that.areaCode)
        {
            return false;
        }
        if (signalStrength != that.signalStrength)
        {
            return false;
        }
        if (mnc != that.mnc)
        {
            return false;
        }
        if (mcc != that.mcc)
        {
            return false;
        }
        return networkType == that.networkType;

    }

    /**
     * Hashes exactly the fields that equals compares, so equal objects always produce the same
     * hash.
     */
    @Override public int hashCode()
    {
        int result = networkType;
        result = 31 * result + cellId;
        result = 31 * result + areaCode;
        result = 31 * result + signalStrength;
        result = 31 * result + mnc;
        result = 31 * result + mcc;
        return result;
    }

    @Override public String toString()
    {
        return "MobileNetworkInfo{" + "networkType='" + networkType + '\'' + ", cellId='" + cellId + '\'' + ", areaCode='" + areaCode + '\'' + ", signalStrength=" + signalStrength + ", mnc=" + mnc + ", mcc=" +
                mcc + '}';
    }
}
