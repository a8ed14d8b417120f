package com.meldavex.rx.bind.presentation.value.converter;

import com.meldavex.rx.bind.presentation.value.MutableValue;

import org.jetbrains.annotations.Nullable;

/**
 * A mutable value that converts between an inner mutable value and an outer representation.
 * <p>
 * Setting the outer value converts it back to the inner type and stores it in the inner value.
 */
public abstract class MutableValueConverter<InnerType, OuterType> extends ValueConverter<InnerType, OuterType>
                                                                  implements MutableValue<OuterType> {
    protected MutableValueConverter(MutableValue<InnerType> source) {
        super(source);
    }

    @Override
    public void setValue(@Nullable OuterType value) {
        InnerType converted = convertOuterToInner(value);
        // Writes go only to the inner value; listeners learn of the change from the inner value's
        // event, converted back to outer form.
        getInner().setValue(converted);
    }

    @Override
    protected MutableValue<InnerType> getInner() {
        // The cast holds because the only constructor takes a MutableValue.
        return (MutableValue<InnerType>) super.getInner();
    }

    protected abstract InnerType convertOuterToInner(OuterType outer);
}
