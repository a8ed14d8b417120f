/*
 * Binds an Integer value to an editable string: reads format the integer, and writes parse the
 * text back into the inner value.
 */
package com.meldavex.rx.bind.presentation.value.converter;

import com.meldavex.rx.bind.presentation.value.MutableValue;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

/** Converts an integer value to and from a string. */
public class MutableIntegerString extends MutableValueConverter<Integer, String> {
    static final NumberFormat DEFAULT_FORMAT;

    static {
        // The "#" pattern has no grouping, and integer-only parsing stops at the decimal point, so
        // "12.7" reads back as 12.
        DEFAULT_FORMAT = new DecimalFormat("#");
        ((DecimalFormat)DEFAULT_FORMAT).setParseIntegerOnly(true);
    }

    public static MutableIntegerString create(MutableValue<Integer> value) {
        return create(value, DEFAULT_FORMAT);
    }

    public static MutableIntegerString create(MutableValue<Integer> value, NumberFormat format) {
        return new MutableIntegerString(value, format);
    }

    private final NumberFormat format;

    MutableIntegerString(MutableValue<Integer> inner, NumberFormat format) {
        super(inner);
        this.format = format;
    }

    @Override
    protected String convertInnerToOuter(Integer inner) {
        // Null shows as "0", so a round trip turns null into 0.
        if (inner == null) return format.format(0);
        return format.format(inner.intValue());
    }

    @Override
    protected Integer convertOuterToInner(String outer) {
        if (outer == null) return null;
        try {
            // Parsing reads a leading number and ignores any trailing text; input with no leading
            // number, such as "abc", stores 0.
            return format.parse(outer).intValue();
        } catch (ParseException e) {
            return 0;
        }
    }

}
