/*
 * Compositor that maps the runtime class of its argument's value to a fixed result. It picks the
 * first mapping, in list order, whose class is the value's class or a supertype of it.
 */
package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.presentation.value.Value;

import java.util.List;

public class InstanceOfCompositor<ResultType> extends ValueCompositor<ResultType, Object> {
    public static <ResultType> Mapping<ResultType> mapping(Class type, ResultType value) {
        return new Mapping<>(type, value);
    }


    private List<Mapping<ResultType>> mappings;

    public InstanceOfCompositor(Value<?> arg, List<Mapping<ResultType>> mappings) {
        // The wildcard argument is cast so that values of any type can be tested; only getClass is
        // called on them.
        super((Value<Object>) arg);
        this.mappings = mappings;
    }

    @Override
    public ResultType getValue() {
        Object value = arg.getValue();
        // A null value or a value with no matching mapping yields null. With mappings Number then
        // Integer, an Integer value gets the Number result.
        if (value != null) {
            for (Mapping<ResultType> mapping : mappings) {
                if (mapping.isMatch(value))
                    return mapping.getValue();
            }
        }
        return null;
    }

    public static class Mapping<ResultType> {
        private final Class type;
        private final ResultType value;

        public Mapping(Class type, ResultType value) {
            this.type = type;
            this.value = value;
        }

        public boolean isMatch(Object obj) {
            return type.isAssignableFrom(obj.getClass());
        }

        public ResultType getValue() {
            return value;
        }
    }
}
