package com.meldavex.rx.bind.presentation.value;

import org.jetbrains.annotations.Nullable;

public class ValueHolder<Type> extends AbstractValueHolder<Type> {
    public static <Type> ValueHolder<Type> create(Type value) {
        return new ValueHolder<Type>(value);
    }

    /** Create a new, empty value holder for the given type. */
    public static <Type> ValueHolder<Type> create(Class<Type> type) {
        // The type argument only fixes the generic type; it is neither stored nor checked.
        return new ValueHolder<Type>(null);
    }

    protected ValueHolder(@Nullable Type value) {
        super(value);
    }
}
