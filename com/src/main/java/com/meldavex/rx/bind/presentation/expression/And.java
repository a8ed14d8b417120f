/*
 * Three-valued logical AND over any number of boolean values, used as the compositor behind
 * Expression.and.
 */
package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.presentation.value.Value;

class And extends ArrayCompositor<Boolean, Boolean> {
    @SafeVarargs @SuppressWarnings("varargs") And(Value<Boolean>... args) {
        super(args);
    }

    @Override
    public String toString() {
        return Expression.toString("and", (Object[])args);
    }

    @Override
    public Boolean getValue() {
        Boolean result = true;
        for (Value<Boolean> observable : args) {
            Boolean value = observable.getValue();
            // Any false decides the result and stops the scan, while a null only sticks if no
            // false follows: true, null, false gives false, but true, null gives null.
            if (value != null) {
                if (value == false) {
                    result = false;
                    break;
                }
            } else
                result = null;
        }
        return result;
    }
}
