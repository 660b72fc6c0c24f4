/*
 * Holds a postal address as seven optional strings, each mapped to a JSON key by its JsonField
 * annotation. Equality and hashing both go through fields(), so two addresses match only when
 * every field, nulls included, matches.
 */
package com.nornera.android.location.models;

import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.Arrays;

/**
 * A postal address, kept and sent as JSON; fields the geocoder did not give stay null.
 */
public class SerializableAddress extends JsonableModel
{
    @JsonField(key = "country_code")
    private String countryCode;

    @JsonField(key = "country")
    private String countryName;

    @JsonField(key = "admin_area")
    private String adminArea;

    @JsonField(key = "locality")
    private String locality;

    @JsonField(key = "postal_code")
    private String postalCode;

    @JsonField(key = "thoroughfare")
    private String thoroughfare;

    @JsonField(key = "sub_thoroughfare")
    private String subThoroughfare;

    /**
     * The order here is what equals and hashCode compare, so a new field must be added to this
     * array or both methods will ignore it.
     */
    private String[] fields()
    {
        return new String[]{countryCode, countryName, adminArea, locality, postalCode, thoroughfare, subThoroughfare};
    }

    @Override
    public boolean equals(Object o)
    {
        // Arrays.equals treats two nulls in the same position as equal, and the getClass check
        // means a subclass instance never equals a plain address.
        return this == o || o != null && getClass() == o.getClass() && Arrays.equals(fields(), ((SerializableAddress) o).fields());
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(fields());
    }

    @Override
    public String toString()
    {
        return "SerializableAddress{" + "countryCode=" + countryCode + ", countryName=" + countryName + ", adminArea=" + adminArea + ", locality=" +
                locality + ", postalCode=" + postalCode + ", thoroughfare=" + thoroughfare + ", subThoroughfare=" + subThoroughfare + '}';
    }
}
