/*
 * Public factories for showing any Number as read-only text, with a caller-chosen NumberFormat or
 * the shared default one.
 */
package com.meldavex.rx.bind.presentation.value.converter;

import com.meldavex.rx.bind.presentation.value.Value;

import java.text.NumberFormat;

/** Converts numbers to a string. */
public class NumericString<Type extends Number> extends NumericConverter<Type> {

    public static <Type extends Number> NumericString<Type> create(Value<Type> value) {
        // Null inner values still show as the format's rendering of 0.
        return create(value, DEFAULT_FORMAT);
    }

    public static <Type extends Number> NumericString<Type> create(Value<Type> value, NumberFormat format) {
        return new NumericString<Type>(value, format);
    }

    public NumericString(Value<Type> inner, NumberFormat format) {
        super(inner, format);
    }

}
