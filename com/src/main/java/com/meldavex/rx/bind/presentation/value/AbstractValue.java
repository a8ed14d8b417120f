/*
 * Base for observable values that report each change as a "value" property event and trace it to
 * the log. Subclasses must call fireValueChange, because the inherited firePropertyChange is final
 * and throws, and fireValueChange reaches the base implementation through super. A static depth
 * counter shared by all instances indents the trace lines of changes fired from inside other
 * change listeners.
 */
package com.meldavex.rx.bind.presentation.value;

import com.meldavex.rx.bind.model.bean.AbstractObjectBean;
import com.meldavex.rx.security.SensitiveCharSequence;

import java.beans.PropertyChangeListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("NullableProblems")
public abstract class AbstractValue<Type>
    extends AbstractObjectBean
    implements Value<Type>
    {

    private static final Logger logger = LogManager.getLogger();

    @Override
    protected final void firePropertyChange(@NotNull String propertyName, @Nullable Object oldValue,
            @Nullable Object newValue)
        {
        throw new IllegalStateException("AbstractValue implementations should not call this method; use fireValueChange()");
        }

    /**
     * Registers a listener to receive value change events.
     *
     * @param listener The listener to register; cannot be null
     *
     * @see #removeValueChangeListener(PropertyChangeListener)
     */
    public final void addValueChangeListener(PropertyChangeListener listener)
        {
        addPropertyChangeListener("value", listener);
        }

    /**
     * Unregisters a listener currently receiving value change events.
     *
     * @param listener The listener to unregister; cannot be null
     *
     * @see #addValueChangeListener(PropertyChangeListener)
     */
    public final void removeValueChangeListener(PropertyChangeListener listener)
        {
        removePropertyChangeListener("value", listener);
        }

    /**
     * Number of value-change deliveries in progress across all instances. With 2 in progress, a
     * nested change's trace line gets 8 spaces of indent.
     */
    private static int depth;

    protected final void fireValueChange(Type oldValue, Type newValue)
        {
        // The same reference, including null to null, returns before any logging or firing.
        if (oldValue == newValue)
            {
            return;
            }

        if (logger.isTraceEnabled())
            {
            StringBuilder indent = new StringBuilder();

            for (int i = 0; i < depth; i++)
                {
                indent.append("    ");
                }

            logger.trace(indent + toString() + traceString(oldValue, newValue));
            }

        try
            {
            depth++;

            super.firePropertyChange("value", oldValue, newValue);
            } finally
            {
            // Restored in finally, so a listener that throws does not leave later trace lines
            // over-indented.
            depth--;
            }
        }

    protected String traceString(Type oldValue, Type newValue)
        {
        // If either side is a SensitiveCharSequence, both values are replaced by a fixed marker,
        // so neither is printed.
        if (oldValue instanceof SensitiveCharSequence || newValue instanceof SensitiveCharSequence)
            {
            return ": <" + "sensitive character sequence>";
            }

        return ": " + oldValue + " -> " + newValue;
        }

    }
