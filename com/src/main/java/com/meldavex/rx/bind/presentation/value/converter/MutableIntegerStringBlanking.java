/*
 * Binds an Integer value to editable text where blank means absent: null shows as an empty string,
 * and empty or unreadable text stores null.
 */
package com.meldavex.rx.bind.presentation.value.converter;

import com.meldavex.rx.bind.presentation.value.MutableValue;

import java.text.NumberFormat;
import java.text.ParseException;

import org.jetbrains.annotations.NotNull;

public class MutableIntegerStringBlanking extends MutableValueConverter<Integer, String> {
    private static final String EMPTY_STRING = "";

    public static MutableIntegerStringBlanking create(MutableValue<Integer> value) {
        // Shares the integer-only, ungrouped "#" format from MutableIntegerString.
        return create(value, MutableIntegerString.DEFAULT_FORMAT);
    }

    public static MutableIntegerStringBlanking create(MutableValue<Integer> value, NumberFormat format) {
        return new MutableIntegerStringBlanking(value, format);
    }

    private final NumberFormat format;

    MutableIntegerStringBlanking(MutableValue<Integer> inner, NumberFormat format) {
        super(inner);
        this.format = format;
    }

    @Override
    protected String convertInnerToOuter(Integer inner) {
        if (inner == null) return EMPTY_STRING;
        return format.format(inner.intValue());
    }

    @Override
    protected Integer convertOuterToInner(@NotNull String outer) {
        // The outer text must not be null; an empty string clears the inner value instead of
        // storing 0.
        if (outer.length() == 0) return null;
        try {
            return format.parse(outer).intValue();
        } catch (ParseException e) {
            // Unlike MutableIntegerString, text with no leading number also clears the value.
            return null;
        }
    }

}
