/*
 * Holds a JVM argument made of a prefix followed directly by a whole number. parseArgument strips
 * the prefix and hands the rest to parseInteger, which subclasses can override to accept other
 * number formats. getArgument joins prefix and value back together, and setting a different value
 * fires a VALUE property change.
 */
package com.meldavex.rx.javatuner.environment.jvmarg;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.javatuner.TuningLoadError;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * JVM argument with integer value.
 */
public class IntegerJVMArgument
        extends JVMArgument<Integer> {
    public static final Property<IntegerJVMArgument, Integer> VALUE = Property.get(IntegerJVMArgument.class, Integer.class, "value");
    @Nullable
    private Integer value;

    public IntegerJVMArgument(@NotNull final String prefix) {
        super(prefix);
        value = null;
    }

    @Override
    @Nullable
    public final Integer getValue() {
        return value;
    }

    @Override
    @Nullable
    protected final Integer parseArgument(final String argument) throws RXException {
        try {
            final Integer parsedValue;
            // Null or empty input clears the value instead of failing.
            if (argument == null || argument.isEmpty()) {
                parsedValue = null;
            } else {
                if (!argument.startsWith(prefix)) {
                    throw new IllegalArgumentException("Wrong prefix for JVM argument '" + prefix + "'");
                } else {
                    final String temp = argument.substring(prefix.length());
                    // A bare prefix with nothing after it is rejected rather than read as null.
                    if (temp.length() == 0) {
                        throw new IllegalArgumentException("No value is present for JVM argument '" + prefix + "'");
                    } else {
                        parsedValue = parseInteger(temp);
                    }
                }
            }
            return parsedValue;
        } catch (final IllegalArgumentException e) {
            // Integer.parseInt reports bad digits with NumberFormatException, a subclass of
            // IllegalArgumentException, so those failures are wrapped here too.
            throw new RXException(new TuningLoadError(), e);
        }
    }

    @NotNull
    @Override
    public String getArgument() {
        final StringBuilder builder = new StringBuilder();
        // With no value the argument is left out entirely and an empty string is returned.
        if (getValue() != null) {
            builder.append(getPrefix()).append(getValue());
        }
        return builder.toString();
    }

    /**
     * Returns the value in this argument's own units; the default reads plain decimal text, and
     * subclasses override it to read other formats.
     */
    protected int parseInteger(final String temp) {
        return Integer.parseInt(temp);
    }

    @Override
    public final void setValue(@Nullable final Integer value) {
        if (!equals(this.value, value)) {
            final Integer temp = this.value;
            this.value = value;
            firePropertyChange(VALUE, temp, this.value);
        }
    }
}
