package com.meldavex.rx.bind.presentation.command;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.Value;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Base command class implements the enabled property.
 *
 * @param <ResultType> type of the command
 */
public abstract class AbstractCommand<ResultType> extends AbstractBean implements Command<ResultType> {
    /**
     * Each command watches its own enabled source, given once at construction.
     */
    private Value<Boolean> enabled;
    /**
     * Held in a field for the life of the command, so the registered listener stays reachable.
     */
    private PropertyChangeListener enabledListener = new EnabledListener();

    protected AbstractCommand(Value<Boolean> enabled) {
        this.enabled = enabled;
        WeakPropertyChangeListener.add(enabled, enabledListener);
    }

    @Override
    public final boolean isEnabled() {
        // A null or FALSE source value counts as disabled.
        return Boolean.TRUE.equals(enabled.getValue());
    }

    /**
     * Private listener for changes in the enabled value. When enabled changes we fire a change event.
     */
    private class EnabledListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            boolean oldValue = Boolean.TRUE.equals(evt.getOldValue());
            boolean newValue = Boolean.TRUE.equals(evt.getNewValue());
            // Old and new are normalised the same way, so listeners always get booleans, never
            // null.
            firePropertyChange(ENABLED, oldValue, newValue);
        }
    }

}
