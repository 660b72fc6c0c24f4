/*
 * Captures one snapshot of battery health, plug source, charge status, charge fraction and
 * temperature from a battery broadcast Intent, and renders it as a protobuf message, a
 * string-keyed map or a readable string. fromIntent runs one reader per extra, and each reader
 * turns the platform value into a small internal code that it hands to a Builder. The Builder's
 * boxed fields stay null when a value is absent or rejected. The private constructor copies only
 * non-null fields, so a missing value stays at 0, a code no mapping uses, and toProto and toMap
 * then leave that key out. Health uses codes 1 to 7, plug 8 to 10 and status 11 to 15, so the
 * three ranges never overlap.
 */
package com.nornera.android.location.private_;

import android.content.Intent;
import android.os.BatteryManager;
import android.support.annotation.VisibleForTesting;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BatteryInfo
{

    /**
     * Internal health code 1 to 7 set by readHealth, or 0 when the Intent carried no health extra.
     */
    @VisibleForTesting
    int
            batteryHealth;

    /**
     * Internal plug code 8 to 10 set by readPlugged, or 0 when no power source was reported.
     */
    @VisibleForTesting
    int
            batteryPlugged;

    /**
     * Internal status code 11 to 15 set by readStatus, or 0 when the status extra was missing.
     */
    @VisibleForTesting
    int
            batteryStatus;

    /**
     * Charge as a fraction of the battery scale, always above 0 when set; 0 means unknown.
     */
    @VisibleForTesting
    float
            level;

    /**
     * Raw temperature extra, which the platform reports in tenths of a degree Celsius (e.g. 285 is
     * 28.5 °C); 0 when missing or not positive.
     */
    @VisibleForTesting
    int
            temperature;

    /**
     * A null Builder field leaves the primitive at its default 0, which is how the rest of the
     * class recognises an unknown value.
     */
    private BatteryInfo(Builder builder)
    {
        if (builder.health != null) {this.batteryHealth = builder.health;}
        if (builder.plugged != null) {this.batteryPlugged = builder.plugged;}
        if (builder.status != null) {this.batteryStatus = builder.status;}
        if (builder.level != null) {this.level = builder.level;}
        if (builder.temperature != null) {this.temperature = builder.temperature;}
    }

    /**
     * Reader order does not matter because each reader writes a separate Builder field; a reader
     * that rejects its extra leaves that field null.
     */
    static BatteryInfo fromIntent(Intent intent)
    {
        Builder builder = new Builder();
        readHealth(intent, builder);
        readPlugged(intent, builder);
        readStatus(intent, builder);
        readLevel(intent, builder);
        readTemperature(intent, builder);
        return builder.build();
    }

    private static void readTemperature(Intent intent, Builder builder)
    {
        int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // Only a positive reading is stored, so a missing extra (default 0) and any reading of
        // zero or below both leave temperature at 0.
        if (temp > 0) {builder.setTemperature(temp);}
    }

    /**
     * Level is stored as a fraction of the scale, e.g. level 45 with scale 100 gives 0.45. A
     * result of zero or less, or a missing scale, is not stored, which covers a missing level with
     * a present scale (e.g. -1 / 100) and both missing (-1 / -1).
     */
    private static void readLevel(Intent intent, Builder builder)
    {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The division runs before the scale check; with scale 0 the float division gives infinity
        // or NaN instead of throwing, and the check below then discards it.
        float levelf = level / (float) scale;
        if (scale > 0 && levelf > 0)
        { builder.setLevel(levelf); }
    }

    private static void readHealth(Intent intent, Builder builder)
    {
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

        // 0 is the absent marker for health, so nothing is stored and batteryHealth stays 0.
        if (health != 0)
        {
            // Translates the platform constant into the internal health code (1..7)
            int webServiceConstant;
            // For example, BATTERY_HEALTH_GOOD becomes 3. Any value not listed, including the
            // platform's unknown health, falls to the default 6, which batteryHealthName, toProto
            // and toMap all treat as unknown.
            switch (health)
            {
                case BatteryManager.BATTERY_HEALTH_COLD:
                    webServiceConstant = 1;
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    webServiceConstant = 2;
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    webServiceConstant = 3;
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    webServiceConstant = 4;
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    webServiceConstant = 5;
                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    webServiceConstant = 7;
                    break;
                default:
                    webServiceConstant = 6;
            }
            builder.setHealth(webServiceConstant);
        }
    }

    /**
     * Inverse of the readHealth codes, used by toString; 0 or any unmapped code yields an empty
     * string.
     */
    private String batteryHealthName()
    {
        if (batteryHealth == 1)
        {
            return "BATTERY_HEALTH_COLD";
        } else if (batteryHealth == 2)
        {
            return "BATTERY_HEALTH_DEAD";
        } else if (batteryHealth == 3)
        {
            return "BATTERY_HEALTH_GOOD";
        } else if (batteryHealth == 4)
        {
            return "BATTERY_HEALTH_OVERHEAT";
        } else if (batteryHealth == 5)
        {
            return "BATTERY_HEALTH_OVER_VOLTAGE";
        } else if (batteryHealth == 6)
        {
            return "BATTERY_HEALTH_UNKNOWN";
        } else if (batteryHealth == 7)
        {
            return "BATTERY_HEALTH_UNSPECIFIED_FAILURE";
        }

        return "";
    }

    private static void readStatus(Intent intent, Builder builder)
    {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Status uses -1 as its absent marker, unlike health and plug, which use 0.
        if (status != -1)
        {
            // Translates the platform constant into the internal status code (11..15)
            int webServiceConstant;
            // For example, BATTERY_STATUS_FULL becomes 13; any unlisted value, including the
            // platform's unknown status, becomes 15.
            switch (status)
            {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    webServiceConstant = 11;
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    webServiceConstant = 12;
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    webServiceConstant = 13;
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    webServiceConstant = 14;
                    break;
                default:
                    webServiceConstant = 15;
            }
            builder.setStatus(webServiceConstant);
        }
    }

    /**
     * Inverse of the readStatus codes, used by toString; empty for 0 or an unmapped code.
     */
    private String statusName()
    {
        if (batteryStatus == 11)
        {
            return "BATTERY_STATUS_CHARGING";
        } else if (batteryStatus == 12)
        {
            return "BATTERY_STATUS_DISCHARGING";
        } else if (batteryStatus == 13)
        {
            return "BATTERY_STATUS_FULL";
        } else if (batteryStatus == 14)
        {
            return "BATTERY_STATUS_NOT_CHARGING";
        } else if (batteryStatus == 15)
        {
            return "BATTERY_STATUS_UNKNOWN";
        }

        return "";
    }

    private static void readPlugged(Intent intent, Builder builder)
    {
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // 0 means no power source, so nothing is stored and batteryPlugged stays 0.
        if (plugged != 0)
        {
            // Translates the platform constant into the internal plug code (8..10)
            int webServiceConstant;
            // For example, USB becomes 9; any other nonzero value not listed here is recorded as
            // 8, the same code as AC.
            switch (plugged)
            {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    webServiceConstant = 8;
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    webServiceConstant = 9;
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    webServiceConstant = 10;
                    break;
                default:
                    webServiceConstant = 8;
            }
            builder.setPlugged(webServiceConstant);
        }
    }

    /**
     * Inverse of the readPlugged codes, used by toString; returns an empty string when no source
     * was recorded.
     */
    private String pluggedName()
    {
        if (batteryPlugged == 8)
        {
            return "BATTERY_PLUGGED_AC";
        } else if (batteryPlugged == 9)
        {
            return "BATTERY_PLUGGED_USB";
        } else if (batteryPlugged == 10)
        {
            return "BATTERY_PLUGGED_WIRELESS";
        }

        return "";
    }

    /**
     * Fields are boxed so that null can mean not supplied. Each setter returns the Builder for
     * chaining, and build may be called with any subset set, or none, which gives all zeros.
     */
    public static class Builder
    {
        Integer health;
        Integer plugged;
        Integer status;
        Float   level;
        Integer temperature;

        public Builder setLevel(float level)
        {
            this.level = level;
            return this;
        }

        public Builder setHealth(int health)
        {
            this.health = health;
            return this;
        }

        public BatteryInfo build()
        {
            return new BatteryInfo(this);
        }

        public Builder setPlugged(int plugged)
        {
            this.plugged = plugged;
            return this;
        }

        public Builder setStatus(int status)
        {
            this.status = status;
            return this;
        }

        public Builder setTemperature(int temperature)
        {
            this.temperature = temperature;
            return this;
        }
    }

    /**
     * Level and temperature are always set, so an unknown value is sent as 0. Health, plug and
     * status are set only for a recognised internal code, so the protobuf field stays unset when
     * the stored code is 0. The cases are not in numeric order, but each code maps to the enum
     * constant of the same name.
     */
    public LocationProtos.Battery.Info toProto()
    {
        LocationProtos.Battery.Info.Builder b = LocationProtos.Battery.Info.newBuilder();

        b.setLevel(level);
        b.setTemperature(temperature);

        switch (batteryHealth)
        {
            case 3:
                b.setHealth(LocationProtos.Battery.Health.BATTERY_HEALTH_GOOD);
                break;

            case 1:
                b.setHealth(LocationProtos.Battery.Health.BATTERY_HEALTH_COLD);
                break;

            case 4:
                b.setHealth(LocationProtos.Battery.Health.BATTERY_HEALTH_OVERHEAT);
                break;

            case 5:
                b.setHealth(LocationProtos.Battery.Health.BATTERY_HEALTH_OVER_VOLTAGE);
                break;

            case 2:
                b.setHealth(LocationProtos.Battery.Health.BATTERY_HEALTH_DEAD);
                break;

            case 7:
                b.setHealth(LocationProtos.Battery.Health.BATTERY_HEALTH_UNSPECIFIED_FAILURE);
                break;

            case 6:
                b.setHealth(LocationProtos.Battery.Health.BATTERY_HEALTH_UNKNOWN);
                break;

            default:
                break;
        }

        switch (batteryPlugged)
        {
            case 8:
                b.setPlugged(LocationProtos.Battery.Plugged.BATTERY_PLUGGED_AC);
                break;

            case 9:
                b.setPlugged(LocationProtos.Battery.Plugged.BATTERY_PLUGGED_USB);
                break;

            case 10:
                b.setPlugged(LocationProtos.Battery.Plugged.BATTERY_PLUGGED_WIRELESS);
                break;

            default:
                break;
        }

        switch (batteryStatus)
        {
            case 11:
                b.setStatus(LocationProtos.Battery.Status.BATTERY_STATUS_CHARGING);
                break;

            case 12:
                b.setStatus(LocationProtos.Battery.Status.BATTERY_STATUS_DISCHARGING);
                break;

            case 14:
                b.setStatus(LocationProtos.Battery.Status.BATTERY_STATUS_NOT_CHARGING);
                break;

            case 13:
                b.setStatus(LocationProtos.Battery.Status.BATTERY_STATUS_FULL);
                break;

            case 15:
                b.setStatus(LocationProtos.Battery.Status.BATTERY_STATUS_UNKNOWN);
                break;

            default:
                break;
        }

        return b.build();
    }

    /**
     * Mirrors toProto with lowercase names. level and temperature are always present as Float and
     * Integer, while the health, plugged_method and status keys appear only for recognised codes;
     * for example, status 12 gives "discharging".
     */
    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();

        map.put("level", level);
        map.put("temperature", temperature);

        switch (batteryHealth)
        {
            case 1:
                map.put("health", "cold");
                break;

            case 2:
                map.put("health", "dead");
                break;

            case 3:
                map.put("health", "good");
                break;

            case 4:
                map.put("health",
                        "overheat");
                break;

            case 5:
                map.put("health",
                        "over_voltage");
                break;

            case 6:
                map.put("health", "unknown");
                break;

            case 7:
                map.put("health",
                        "unspecified_failure");
                break;

            default:
                break;
        }

        switch (batteryPlugged)
        {
            case 8:
                map.put("plugged_method",
                        "ac");
                break;

            case 9:
                map.put("plugged_method",
                        "usb");
                break;

            case 10:
                map.put("plugged_method",
                        "wireless");
                break;

            default:
                break;
        }

        switch (batteryStatus)
        {
            case 11:
                map.put("status",
                        "charging");
                break;

            case 12:
                map.put("status",
                        "discharging");
                break;

            case 13:
                map.put("status",
                        "full");
                break;

            case 14:
                map.put("status",
                        "not_charging");
                break;

            case 15:
                map.put("status",
                        "unknown");
                break;

            default:
                break;
        }

        return map;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        { return true; }
        if (o == null || getClass() != o.getClass())
        { return false; }

        BatteryInfo that = (BatteryInfo) o;

        if (batteryHealth != that.batteryHealth)
        { return false; }
        if (batteryPlugged != that.batteryPlugged)
        { return false; }
        if (batteryStatus != that.batteryStatus)
        { return false; }
        // Float.compare treats two NaN levels as equal and tells 0.0f apart from -0.0f.
        if (Float.compare(that.level, level) != 0)
        { return false; }
        if (temperature != that.temperature)
        { return false; }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = batteryHealth;
        result = 31 * result + batteryPlugged;
        result = 31 * result + batteryStatus;
        // +0.0f and -0.0f both hash to 0 here while equals still tells them apart, which is
        // allowed because unequal objects may share a hash.
        result = 31 * result + (level != +0.0f ? Float.floatToIntBits(level) : 0);
        result = 31 * result + temperature;
        return result;
    }

    @Override
    public String toString()
    {
        // Prints names from the *Name helpers instead of raw codes, so an unknown value appears as
        // an empty string; level and temperature are printed as stored.
        return "BatteryInfo{" +
                "batteryHealth=" + batteryHealthName() +
                ", batteryPlugged=" + pluggedName() +
                ", batteryStatus=" + statusName() +
                ", level=" + level +
                ", temperature=" + temperature +
                '}';
    }
}
