/*
 * Wraps a source value and an optional enabled value as a bean that re-fires their changes under
 * its own names. A weakly attached listener republishes each source change as a value event. When
 * an enabled value is given, a second listener republishes its changes as ENABLED events, so
 * observers only need to listen to the component.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.util.SkipPropertyCheck;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Component<Type> extends AbstractBean implements Value<Type> {

    @SkipPropertyCheck
    public static final Property<Component,Boolean> ENABLED = Property.get(Component.class, Boolean.class, "enabled");

    /**
     * Protected so that subclasses can reach the wrapped value; EditableComponent casts it to
     * write through it.
     */
    protected final Value<Type> value;

    private final PropertyChangeListener valueListener = new ValueListener();

    private final Value<Boolean> enabled;

    /**
     * Null when no enabled value was given, in which case no ENABLED events are ever fired.
     */
    private final PropertyChangeListener enabledListener;

    public Component(@NotNull Value<Type> value, @Nullable Value<Boolean> enabled) {
        this.value = value;
        this.enabled = enabled;

        // Pass through any changes to the value to the observers of this component
        WeakPropertyChangeListener.add(value, valueListener);

        if (enabled != null) {
            enabledListener = new EnabledListener();
            WeakPropertyChangeListener.add(enabled, enabledListener);
        } else {
            enabledListener = null;
        }
    }

    @Override
    public Type getValue() {
        return value.getValue();
    }

    /**
     * A missing enabled value means always enabled, but one holding null means disabled: no value
     * gives true, value(null) gives false, value(TRUE) gives true.
     */
    public boolean isEnabled() {
        if (enabled == null)
            return true;
        if (enabled.getValue() == null)
            return false;

        return enabled.getValue();
    }

    @Override
    public void addValueChangeListener(PropertyChangeListener listener) {
        // Listeners are registered for the value property only, matching the name that
        // ValueListener fires.
        addPropertyChangeListener("value", listener);
    }

    @Override
    public void removeValueChangeListener(PropertyChangeListener listener) {
        removePropertyChangeListener("value", listener);
    }

    /**
     * Private listener for changes in the value. When value changes we fire a change event.
     */
    private class ValueListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Old and new values are forwarded unchanged, so observers receive the source's values
            // without reading the component again.
            firePropertyChange("value", evt.getOldValue(), evt.getNewValue());
        }
    }

    /**
     * Private listener for changes in the enabled value. When enabled changes we fire a change event.
     */
    private class EnabledListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            firePropertyChange(ENABLED.getName(), evt.getOldValue(), evt.getNewValue());
        }
    }
}
