/*
 * Wraps an enum-valued Value so it reads as a String. create builds an EnumString compositor over
 * the argument and wraps it with CompositeValue, and getValue looks up the argument's current enum
 * constant in the EnumStrings table.
 */
package com.meldavex.rx.xmanager.present;

import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.ValueCompositor;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.view.EnumStrings;

/**
 * An implementation of {@link com.meldavex.rx.bind.presentation.expression.Expression expression}
 * that translates an enum to a string based on an {@link com.meldavex.rx.xmanager.view.EnumStrings EnumStrings}
 * instance.
 */
public class EnumString<Type extends Enum> extends ValueCompositor<String, Type> {

    public static <Type extends Enum> Value<String> create (Value<Type> arg, EnumStrings<Type> strings) {
        EnumString<Type> compositor = new EnumString<Type>(arg, strings);
        return CompositeValue.create(compositor);
    }

    private final EnumStrings<Type> strings;

    private EnumString (Value<Type> arg, EnumStrings<Type> strings) {
        super(arg);
        this.strings = strings;
    }

    @Override
    public String getValue () {
        // Reads the argument on every call, so the string tracks the current enum value, not the
        // one seen at construction.
        return this.strings.getString(super.arg.getValue());
    }
}
