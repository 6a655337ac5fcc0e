package com.garrorix.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection by candidate names (Mojang names first, then intermediary ones).
 */
public final class ClassLookup {

    private ClassLookup() {}

    /** The first class that loads. */
    public static Class<?> forName(String... names) throws ClassNotFoundException {
        for (String name : names) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException | LinkageError ignored) {
            }
        }
        throw new ClassNotFoundException(String.join(" / ", names));
    }

    /** The first public field found, or null. */
    public static Field field(Class<?> cls, String... names) {
        for (String name : names) {
            try {
                return cls.getField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /** The first public method found with these parameter types, or null. */
    public static Method method(Class<?> cls, String[] names, Class<?>... params) {
        for (String name : names) {
            try {
                return cls.getMethod(name, params);
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }
}
