package com.nornera.android.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Factories that replace how a class creates its instances; a class without one creates them
 * itself.
 */
public final class FactoryManager {

    private static final Map<Class<?>, Object> factories = new ConcurrentHashMap<>();

    private FactoryManager() {
    }

    public static Object getFactory(Class<?> cls) {
        return factories.get(cls);
    }

    public static void setFactory(Class<?> cls, Object factory) {
        if (factory == null) {
            factories.remove(cls);
        } else {
            factories.put(cls, factory);
        }
    }
}
