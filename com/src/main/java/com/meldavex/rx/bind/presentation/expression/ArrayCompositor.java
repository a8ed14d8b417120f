/*
 * Base for compositors whose inputs are a fixed array of values; the same array serves subclasses
 * and the dependency list.
 */
package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.presentation.value.Value;

import java.util.Arrays;
import java.util.List;

public abstract class ArrayCompositor<ResultType, ArgType> implements Compositor<ResultType> {
    protected final Value<ArgType> [] args;
    protected ArrayCompositor(Value<ArgType> [] args) {
        this.args = args;
    }
    @Override
    public List<? extends Value> getDependencies() {
        return Arrays.asList(args);
    }
}
