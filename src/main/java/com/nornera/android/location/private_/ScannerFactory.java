package com.nornera.android.location.private_;

import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationModule;

/**
 * What FactoryManager gives for a scanner's class, when it has one: it makes the instances that
 * the class's create gives.
 */
public interface ScannerFactory
{
    LocationModule create(LocationComponent component);
}
