/*
 * Shows an Integer as formatted text with a percent sign appended; MemoryPercentage builds on it.
 */
package com.meldavex.rx.bind.presentation.value.converter;

import com.meldavex.rx.bind.presentation.value.Value;

public class Percentage extends NumericConverter<Integer> {

    public static Percentage create(Value<Integer> value) {
        return new Percentage(value);
    }

    protected Percentage(Value<Integer> inner) {
       super(inner, DEFAULT_FORMAT);
    }

    @Override
    protected String convertInnerToOuter(Integer inner) {
        // Null shows as "0%", and 42 gives "42%".
        return super.convertInnerToOuter(inner) + "%";
    }
}
