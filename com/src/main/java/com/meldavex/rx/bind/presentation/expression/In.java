package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.presentation.value.Value;

import java.util.Set;

/**
 * Return true if the compared value is in the given set of values.
 */
public class In<T> extends ValueCompositor<Boolean, T> {
    private final Set<T> values;

    protected In(Value<T> arg, Set<T> values) {
        super(arg);
        this.values = values;
    }

    @Override
    public Boolean getValue() {
        // With the HashSet built by Expression.in, a null argument is true only if null was among
        // the listed values.
        return values.contains(arg.getValue());
    }
}
