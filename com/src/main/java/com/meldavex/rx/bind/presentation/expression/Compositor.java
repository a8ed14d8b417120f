package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.presentation.value.Value;

import java.util.List;

public interface Compositor<ResultType> {
    /**
     * Return the current value.
     *
     * @return value or null
     */
    ResultType getValue();

    /**
     * Values whose "value" changes make CompositeValue re-evaluate getValue.
     */
    List<? extends Value> getDependencies();
}
