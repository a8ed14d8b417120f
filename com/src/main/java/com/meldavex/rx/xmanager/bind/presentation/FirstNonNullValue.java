package com.meldavex.rx.xmanager.bind.presentation;

import com.meldavex.rx.bind.presentation.expression.ArrayCompositor;
import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.value.Value;

/** Reduces by finding the first non-null element by evaluating the arguments in order until one is found, or null is determined. */
public class FirstNonNullValue<Type>
    extends ArrayCompositor<Type, Type>
{
    /**
     * When both values are non-null, arg1 wins.
     */
    public static <Type> Value<Type> create(Value<Type> arg1, Value<Type> arg2)
    {
        return com.meldavex.rx.bind.presentation.expression.CompositeValue.create(new FirstNonNullValue<Type>(arg1, arg2));
    }

    @SafeVarargs
    FirstNonNullValue(Value<Type>... args)
    {
        super(args);
    }

    @Override
    public Type getValue()
    {
        // Arguments after the first non-null one are not evaluated.
        for (Value<Type> arg : args) {
            Type value = arg.getValue();
            if (value != null) {
                return value;
            }
        }
        // Reached when every argument is null.
        return null;
    }
}
