package com.meldavex.rx.javatuner.present;

import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.converter.MutableValueConverter;
import com.meldavex.rx.javatuner.model.GCTimePercent;

/**
 * Converter that, given a {@link MutableValue} containing an Integer, manages the percent value to the
 * respective hard-value of {@link GCTimePercent}
 */
public class GCTimePercentAdapter extends MutableValueConverter<Integer, GCTimePercent> {

    /**
     * Creates a new adapter given the mutable source value
     *
     * @param source the source to wrap
     * @return the wrapper
     */
    public static GCTimePercentAdapter create(final MutableValue<Integer> source) {
        return new GCTimePercentAdapter(source);
    }

    protected GCTimePercentAdapter(final MutableValue<Integer> source) {
        super(source);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected GCTimePercent convertInnerToOuter(final Integer inner) {
        GCTimePercent result = null;
        // A null integer means "not set" and maps to DEFAULT.
        if (inner != null) {
            for (GCTimePercent value : GCTimePercent.values()) {
                // DEFAULT is skipped so that it is only ever chosen for null.
                if (value == GCTimePercent.DEFAULT) {
                    continue;
                }
                if (value.getRatio() == inner) {
                    result = value;
                    break;
                }
            }
            // A ratio that matches no constant falls back to the last declared constant, so the
            // declaration order of GCTimePercent matters.
            if (result == null) {
                GCTimePercent[] values = GCTimePercent.values();
                result = values[values.length - 1];
            }
        } else {
            result = GCTimePercent.DEFAULT;
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Integer convertOuterToInner(GCTimePercent outer) {
        // Inverse of the mapping above: DEFAULT becomes null. outer must not be null, or
        // getRatio() throws.
        return outer == GCTimePercent.DEFAULT ? null : outer.getRatio();
    }
}
