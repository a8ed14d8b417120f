/*
 * Compositor that compares exactly two values with AbstractBean.equals. The values are packed into
 * a raw two-element array so ArrayCompositor reports both as dependencies.
 */
package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.presentation.value.Value;

class Equal<Type> extends ArrayCompositor<Boolean, Type> {
    Equal(Value<Type> arg1, Value<Type> arg2) {
        super(new Value[]{arg1, arg2});
    }

    @Override
    public String toString() {
        return Expression.toString("equals", (Object[])args);
    }

    @Override
    public Boolean getValue() {
        return AbstractBean.equals(args[0].getValue(), args[1].getValue());
    }
}
