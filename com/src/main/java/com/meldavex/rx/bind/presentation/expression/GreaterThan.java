/*
 * Compositor comparing two integer values, true when the first is strictly greater than the
 * second.
 */
package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.presentation.value.Value;

class GreaterThan extends ArrayCompositor<Boolean, Integer> {
    GreaterThan(Value<Integer> arg1, Value<Integer> arg2) {
        super(new Value[]{arg1, arg2});
    }

    @Override
    public String toString() {
        return Expression.toString("greaterThan", (Object[])args);
    }

    @Override
    public Boolean getValue() {
        Integer value1 = args[0].getValue();
        // A null on either side gives null rather than false, and the second value is read only if
        // the first is non-null; 7 and 5 give true, 5 and 5 give false.
        if (value1 == null)
            return null;
        else {
            Integer value2 = args[1].getValue();
            if (value2 == null)
                return null;
            else {
                return value1 > value2;
            }
        }
    }
}
