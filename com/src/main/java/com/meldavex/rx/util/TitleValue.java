/*
 * Builds a title string from a fixed prefix and a changing suffix value, wrapped by
 * CompositeValue.create.
 */
package com.meldavex.rx.util;

import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.ValueCompositor;
import com.meldavex.rx.bind.presentation.value.Value;

public class TitleValue extends ValueCompositor<String, String> {
    private final String prefix;

    public static Value<String> create(String prefix, Value<String> suffix) {
        return CompositeValue.create(new TitleValue(prefix, suffix));
    }

    private TitleValue(String prefix, Value<String> suffix) {
        super(suffix);
        this.prefix = prefix;
    }

    @Override
    public String getValue() {
        String suffix = arg.getValue();

        // A null prefix is dropped along with its separating space, and a null suffix becomes a
        // single space, so prefix "Edit" with a null suffix yields "Edit" followed by two spaces.
        return (prefix == null ? "" : prefix + " ") + (suffix == null ? " " : suffix);
    }
}
