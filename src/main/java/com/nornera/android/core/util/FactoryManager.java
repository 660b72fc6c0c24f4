package com.nornera.android.core.util;

/**
 * Factories that replace how a class creates its instances. None is registered in the SDK itself,
 * so each class creates its own.
 */
public final class FactoryManager {

    private FactoryManager() {
    }

    public static Object getFactory(Class<?> cls) {
        return null;
    }
}
