/*
 * Defines a Javassist-built class in the running JVM through a lookup made in this class, so the
 * built class must belong to this same package.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.generated;

import java.lang.invoke.MethodHandles;

import javassist.CannotCompileException;
import javassist.CtClass;

import org.jetbrains.annotations.NotNull;

public class Compiler {
    public static Class<?> compile(@NotNull CtClass fillClass) throws CannotCompileException {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        return fillClass.toClass(lookup);
    }
}
