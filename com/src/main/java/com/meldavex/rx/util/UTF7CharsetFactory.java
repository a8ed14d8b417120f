/*
 * Creates the UTF-7 Charset by loading a class by name and calling its three-argument constructor
 * reflectively, so callers get a Charset without a compile-time dependency on that class.
 */
package com.meldavex.rx.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;

/**
 * This class creates the UTF-7 charset through reflection, so the jutf7 classes are not needed at compile time.
 */
public class UTF7CharsetFactory {
    public static final String NAME = "UTF-7";

    private UTF7CharsetFactory() {
    }

    public static Charset getUTF7Charset() {
        try {
            String className = "com.beetstra.jutf7.UTF7Charset";
            Class<Charset> classRef = (Class<Charset>) Class.forName(className);
            Constructor<Charset> constructor = classRef.getDeclaredConstructor(String.class, String[].class, boolean.class);

            // Allows the constructor to be called even if it is not public.
            constructor.setAccessible(true);

            return constructor.newInstance(NAME, null, false);
        } catch (NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            // All reflective failures, including the library being absent at run time, become an
            // unchecked RuntimeException that carries the original cause.
            throw new RuntimeException(e);
        }
    }
}
