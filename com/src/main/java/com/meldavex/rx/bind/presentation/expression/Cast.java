/*
 * Compositor that passes its argument's value through only when that value is an instance of the
 * target class.
 */
package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.presentation.value.Value;

class Cast<ArgType, ResultType extends ArgType> extends ValueCompositor<ResultType, ArgType> {
    private final Class<ResultType> type;

    Cast(Class<ResultType> type, Value<ArgType> arg) {
        super(arg);
        this.type = type;
    }

    @Override
    public String toString() {
        return Expression.toString("cast", type.getSimpleName(), arg);
    }

    @Override
    public ResultType getValue() {
        Object value = arg.getValue();
        // A null value, or one whose runtime class is neither the target nor a subclass of it,
        // yields null instead of failing the cast.
        return value != null  && type.isAssignableFrom(value.getClass()) ? (ResultType) value : null;
    }
}
