/*
 * Base for typed JVM arguments identified by a text prefix. Subclasses supply parsing, formatting
 * and value storage, while this class ties parsing to setValue so a parsed argument replaces the
 * value and fires the subclass's change event.
 */
package com.meldavex.rx.javatuner.environment.jvmarg;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.messages.RXException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract JVM argument.
 */
public abstract class JVMArgument<Type>
        extends AbstractBean {
    public static final Property<JVMArgument, String> PREFIX = Property.get(JVMArgument.class, String.class, "prefix");

    public static final String VALUE_NAME = "value";

    @NotNull
    protected final String prefix;

    protected JVMArgument(@NotNull final String prefix) {
        super();
        this.prefix = prefix;
    }

    @NotNull
    public final String getPrefix() {
        return prefix;
    }

    @Nullable
    protected abstract Type parseArgument(String argument) throws RXException;

    public final void parse(final String argument) throws RXException {
        // A parse failure throws before setValue runs, so the current value is left unchanged.
        setValue(parseArgument(argument));
    }

    /**
     * Compares parsed values rather than text, so differently written arguments with the same
     * value match; an argument that fails to parse, including one with another prefix, counts as
     * different instead of raising an error.
     */
    public final boolean isSameArgument(final String argument) {
        boolean result;
        final Type value;
        try {
            value = parseArgument(argument);
            result = equals(getValue(), value);
        } catch (RXException e) {
            result = false;
        }
        return result;
    }

    @NotNull
    public abstract String getArgument();

    @Nullable
    public abstract Type getValue();

    public abstract void setValue(@Nullable Type value);
}
