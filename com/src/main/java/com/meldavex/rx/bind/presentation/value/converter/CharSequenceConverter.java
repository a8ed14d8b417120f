package com.meldavex.rx.bind.presentation.value.converter;

import com.meldavex.rx.bind.presentation.value.MutableValue;

public class CharSequenceConverter extends MutableValueConverter<CharSequence, String> {
    public static CharSequenceConverter create(MutableValue<CharSequence> source) {
        return new CharSequenceConverter(source);
    }

    private CharSequenceConverter(MutableValue<CharSequence> source) {
        super(source);
    }

    @Override
    protected CharSequence convertOuterToInner(String outer) {
        return outer;
    }

    @Override
    protected String convertInnerToOuter(CharSequence inner) {
        // A null inner value stays null here, unlike the numeric converters,
        // which show null as zero.
        return inner == null ? null : inner.toString();
    }
}
