package com.garrorix.source;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up classes of optional mods once; a class that is absent stays absent for the session.
 */
public final class SoftDependCache {

    private static final Map<String, Optional<Class<?>>> CACHE = new ConcurrentHashMap<>();

    private SoftDependCache() {}

    public static boolean isLoaded(String className) {
        return loadClass(className) != null;
    }

    /** The class, or null when it cannot be loaded. */
    public static Class<?> loadClass(String className) {
        return CACHE.computeIfAbsent(className, name -> {
            try {
                return Optional.of(Class.forName(name));
            } catch (Throwable t) {
                return Optional.empty();
            }
        }).orElse(null);
    }
}
