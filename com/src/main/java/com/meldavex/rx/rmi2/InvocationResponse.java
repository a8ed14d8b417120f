/*
 * Pairs a Type tag with one value whose meaning depends on the tag: the returned value for
 * INVOCATION_RETURN, or the exception object for the two exception kinds. Both fields use default
 * serialization.
 */
package com.meldavex.rx.rmi2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The outcome of an {@link InvocationRequest}: the returned value, the exception the method threw (as an
 * InvocationTargetException) or the InvocationException that kept it from running.
 */
class InvocationResponse implements InvocationMessage {
    private static final long serialVersionUID = 1L;

    /**
     * Tells the receiver how to read value: as a return value, or as an exception of the named
     * kind.
     */
    enum Type {
        INVOCATION_RETURN,
        INVOCATION_TARGET_EXCEPTION,
        INVOCATION_EXCEPTION
    }

    private final @NotNull Type type;
    private final @Nullable Object value;

    static InvocationResponse create(@NotNull Type type, @Nullable Object value) {
        return new InvocationResponse(type, value);
    }

    private InvocationResponse(@NotNull Type type, @Nullable Object value) {
        this.type = type;
        this.value = value;
    }

    @NotNull
    public Type getType() {
        return type;
    }

    @Nullable
    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[type=" + type + "; value=" + value + ']';
    }
}
