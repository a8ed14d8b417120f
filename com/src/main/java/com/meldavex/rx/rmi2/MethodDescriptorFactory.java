package com.meldavex.rx.rmi2;

import java.io.DataInput;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Factory for creation of MethodDescriptors.
 *
 */
class MethodDescriptorFactory {
    // NOTE: If support for multiple class loaders is added, cache should be cleared when the class loader used
    // to create the stubs for a method is closed.
    @NotNull private static Map<Method, MethodDescriptor> cache = new HashMap<Method, MethodDescriptor>();

    private MethodDescriptorFactory() {}

    /**
     * Returns one shared descriptor per Method. The method is synchronized because the cache is a
     * plain HashMap shared by all threads.
     */
    public static synchronized MethodDescriptor create(Method method) {
        MethodDescriptor descriptor = cache.get(method);
        if (descriptor == null) {
            descriptor = new MethodNameDescriptor(method);
            cache.put(method, descriptor);
        }
        return descriptor;
    }

    /**
     * Descriptors read from input are not cached, so each call returns a new instance.
     */
    public static synchronized MethodDescriptor create(DataInput in) throws IOException {
        return MethodNameDescriptor.read(in);
    }
}
