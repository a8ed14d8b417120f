/*
 * A MutableComponent over a Boolean value. The one-argument factory leaves enabled null. The
 * public constructor lets callers supply both values directly.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

import org.jetbrains.annotations.Nullable;

public class CheckComponent extends MutableComponent<Boolean> {
    public static CheckComponent create(MutableValue<Boolean> value) {
        return new CheckComponent(value, null);
    }

    public static CheckComponent create(MutableValue<Boolean> value, @Nullable Value<Boolean> enabled) {
        return new CheckComponent(value, enabled);
    }

    public CheckComponent(MutableValue<Boolean> value, @Nullable Value<Boolean> enabled) {
        super(value, enabled);
    }
}
