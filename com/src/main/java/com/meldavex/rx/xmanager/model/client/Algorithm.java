/*
 * Bindable bean pairing an AlgorithmType with an enabled flag, firing an ENABLED property change
 * whenever the flag actually changes.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.identifiable.definition.AlgorithmType;

public class Algorithm<Type extends Enum> extends AbstractBean
{
    public static final Property<Algorithm, AlgorithmType> TYPE = Property.get(Algorithm.class, AlgorithmType.class, "type");
    public static final Property<Algorithm, Boolean> ENABLED = Property.get(Algorithm.class, Boolean.class, "enabled");

    /**
     * The type is fixed for the bean's lifetime, and only enabled is mutable.
     */
    private final AlgorithmType<Type> type;
    private boolean enabled;

    public Algorithm(final AlgorithmType<Type> type, final boolean enabled)
    {
        this.type = type;
        this.enabled = enabled;
    }

    public final AlgorithmType<Type> getType()
    {
        return type;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    public final void setEnabled(final boolean enabled)
    {
        // Setting the same value is a no-op, so listeners see events only for real transitions.
        // For example, changing true to false fires (true, false) once, and setting false again
        // fires nothing.
        if(this.enabled != enabled)
        {
            final boolean temp = this.enabled;
            this.enabled = enabled;

            firePropertyChange(ENABLED, temp, this.enabled);
        }
    }
}
