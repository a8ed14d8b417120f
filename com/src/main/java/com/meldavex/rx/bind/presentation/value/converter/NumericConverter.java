package com.meldavex.rx.bind.presentation.value.converter;

import com.meldavex.rx.bind.presentation.value.Value;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Base class for converting numbers to a string.
 *
 * @param <Type> the base number type.
 */
class NumericConverter<Type extends Number> extends ValueConverter<Type, String> {
    /**
     * Default locale pattern with grouping and up to three decimals, so 1234.5678 gives
     * "1,234.568" in English.
     */
    protected static final NumberFormat DEFAULT_FORMAT = new DecimalFormat();

    private final NumberFormat format;

    NumericConverter(Value<Type> inner, NumberFormat format) {
        super(inner);
        this.format = format;
    }

    @Override
    protected String convertInnerToOuter(Type inner) {
        if (inner == null) return format.format(0);
        return format.format(inner);
    }
}
