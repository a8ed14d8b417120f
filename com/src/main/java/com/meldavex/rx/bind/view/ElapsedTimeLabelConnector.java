package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.component.Component;
import com.meldavex.rx.bind.presentation.component.NumericLabel;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.guiutils.components.ElapsedTimeLabel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Represents a binding between a Component and an ElapsedTimeLabel.  The binding can be broken with a
 * call to the {@link #unbind()} method.
 */
class ElapsedTimeLabelConnector extends ComponentConnector<ElapsedTimeLabel, Component<?>> {
    /**
     * Create a new ElapsedTimeLabelConnector.  Both the component and jcomponent must not be bound to anything.
     * @param jcomponent - the object implementing the JComponent.
     * @param numericLabel - the view-model, which also holds the time value
     */
    static ElapsedTimeLabelConnector bind(ElapsedTimeLabel jcomponent, NumericLabel<Long> numericLabel) {
        // The numeric label is both the view-model, which supplies the enabled state, and the Long
        // value shown as the time.
        return new ElapsedTimeLabelConnector(jcomponent, numericLabel, numericLabel);
    }

    /**
     * Create a new ElapsedTimeLabelConnector.  Both the component and jcomponent must not be bound to anything.
     * @param jcomponent - the object implementing the JComponent.
     * @param component - the view-model
     * @param value - the Value bound to the component
     */
    private ElapsedTimeLabelConnector( ElapsedTimeLabel jcomponent, Component<?> component,
                                       Value<Long> value) {

        super(jcomponent, component);

        this.value = value;
        // The label is set before the listener is added, so it shows the current time without
        // waiting for a change.
        setTime(value.getValue());
        // valueChangeListener is declared below, but it is already set because field initializers
        // run before this body.
        weakValueChangeListener = WeakPropertyChangeListener.add(value, valueChangeListener);
    }

    private class ValueChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Re-reads the value rather than using the event's new value, so the label always
            // shows the current state.
            setTime(value.getValue());
        }
    }

    private final Value<Long> value;
    private final ValueChangeListener valueChangeListener = new ValueChangeListener();
    private final WeakPropertyChangeListener weakValueChangeListener;

    /**
     * Unbind the component from the Value.
     */
    @Override
    public void unbind() {
        super.unbind();
        weakValueChangeListener.unregister();
    }

    private void setTime(Long value) {
        // A null value is shown as zero elapsed time.
        jcomponent.setTime(value != null ? value : 0);
    }
}
