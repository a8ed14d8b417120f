package com.meldavex.rx.javatuner.present;

import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.converter.MutableValueConverter;
import com.meldavex.rx.javatuner.model.TriStateBoolean;

/**
 * Converts between a nullable Boolean model flag and the three-choice TriStateBoolean shown in
 * combos. Null maps to Default, true to Enabled and false to Disabled, so a round trip keeps all
 * three states distinct.
 */
public class TriStateValueAdapter
        extends MutableValueConverter<Boolean, TriStateBoolean> {
    public static TriStateValueAdapter create(MutableValue<Boolean> source) {
        return new TriStateValueAdapter(source);
    }

    private TriStateValueAdapter(MutableValue<Boolean> source) {
        super(source);
    }

    @Override
    protected Boolean convertOuterToInner(TriStateBoolean outer) {
        switch (outer) {
            // Default shares the default label, so any constant not listed here also writes null.
            default:
            case Default:
                return null;

            case Enabled:
                return Boolean.TRUE;

            case Disabled:
                return Boolean.FALSE;
        }
    }

    @Override
    protected TriStateBoolean convertInnerToOuter(Boolean inner) {
        final TriStateBoolean result;
        // Null is checked first because the ternary below unboxes inner.
        if (inner == null) {
            result = TriStateBoolean.Default;
        } else {
            result = inner
                    ? TriStateBoolean.Enabled
                    : TriStateBoolean.Disabled;
        }
        return result;
    }
}
