/*
 * Converts between the integer the model stores for the new-generation argument and the
 * NewGenerationPercent choice shown in a combo. Writing DEFAULT stores null and other choices
 * store their ratio. Reading null gives DEFAULT.
 */
package com.meldavex.rx.javatuner.present;

import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.converter.MutableValueConverter;
import com.meldavex.rx.javatuner.model.NewGenerationPercent;
import com.meldavex.rx.xserver.protocol.Enumerations;

import org.jetbrains.annotations.NotNull;

public class NewGenerationPercentAdapter
        extends MutableValueConverter<Integer, NewGenerationPercent> {
    public static NewGenerationPercentAdapter create(
            MutableValue<Integer> source
    ) {
        return new NewGenerationPercentAdapter(source);
    }

    private NewGenerationPercentAdapter(
            MutableValue<Integer> source
    ) {
        super(source);
    }

    @Override
    protected Integer convertOuterToInner(@NotNull NewGenerationPercent outer) {
        // DEFAULT maps to null, so the argument is stored as unset; every other constant stores
        // its getRatio() value.
        return outer == NewGenerationPercent.DEFAULT
                ? null
                : outer.getRatio();
    }

    @Override
    protected NewGenerationPercent convertInnerToOuter(Integer inner) {
        final NewGenerationPercent result;
        if (inner == null) {
            result = NewGenerationPercent.DEFAULT;
        } else {
            // Looks up the constant matching the stored integer. A null result means none matches,
            // and the branch below returns the last constant in declaration order directly instead
            // of going through result.
            result = Enumerations.verifyEnum(NewGenerationPercent.class, inner);
            if (result == null) {
                // unknown ratios fall back to the last choice
                final NewGenerationPercent[] values = NewGenerationPercent.values();
                return values[values.length - 1];
            }
        }
        return result;
    }
}
