package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.presentation.value.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Given mappings of classes to values, select the value that corresponds to the first mapping that the bean
 * matches. The bean matches when instanceof type is true. Note that order of the mappings is important if the
 * mapping types may match more than one bean type.
 */
public class InstanceOfBeanCompositor<ResultType> implements Compositor<ResultType> {
    /**
     * Each type is tested with isAssignableFrom, so subclasses and implementations match too.
     */
    public static <ResultType> Mapping<ResultType> mapping(Class type, Value<? extends ResultType> value) {
        return new Mapping<>(type, value);
    }


    private Value<?> arg;
    private List<Mapping<ResultType>> mappings;

    public InstanceOfBeanCompositor(Value<?> arg, List<Mapping<ResultType>> mappings) {
        this.arg = arg;
        this.mappings = mappings;
    }

    /**
     * The first matching mapping wins; mappings are checked in list order.
     */
    @Override
    public ResultType getValue() {
        Object value = arg.getValue();
        // A null bean or no match gives null; isMatch is never called with null.
        if (value != null) {
            for (Mapping<ResultType> mapping : mappings) {
                if (mapping.isMatch(value))
                    return mapping.getValue().getValue();
            }
        }
        return null;
    }

    @Override
    public List<? extends Value> getDependencies() {
        List<Value> result = new ArrayList<>();
        result.add(arg);
        for (Mapping<?> mapping : mappings)
            result.add(mapping.getValue());
        return result;
    }

    public static class Mapping<ResultType> {
        private final Class type;
        private final Value<? extends ResultType> value;

        public Mapping(Class type, Value<? extends ResultType> value) {
            this.type = type;
            this.value = value;
        }

        public boolean isMatch(Object obj) {
            // Same as obj instanceof type; obj must be non-null.
            return type.isAssignableFrom(obj.getClass());
        }

        public Value<? extends ResultType> getValue() {
            return value;
        }
    }
}
