/*
 * Identifies a method in a form that write can serialize and that getMethod resolves back to a
 * Method on a given class.
 */
package com.meldavex.rx.rmi2;

import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;

/**
 * Describes a method.
 *
 */
interface MethodDescriptor {
    Method getMethod(Class cls) throws NoSuchMethodException, ClassNotFoundException;

    void write(DataOutput output) throws IOException;

    @NotNull
    String getName();
}
