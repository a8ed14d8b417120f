package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.component.Component;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * A connection between a {@link com.meldavex.rx.bind.presentation.component.Component} and a {@link JComponent}
 * which can be broken when desired.
 *
  * Bindings between a View and its underlying data model should always be broken when the View is no longer required.  Failure
 * to do so will introduce memory leaks.  An unreleased View is likely to have one or more listeners added to data model objects
 * which hold references to the View itself, so even GC won't break the leaking View graph.
 *
 */
public abstract class ComponentConnector<JComponentType extends JComponent, ComponentType extends Component> implements Connector {
    /**
     * The JComponent
     */
    protected final JComponentType jcomponent;

    /**
     * The associated view-model
     */
    protected final ComponentType component;

    /**
     * Reads isEnabled() from the component rather than using the event's value, so the component's
     * current state is what gets applied.
     */
    private class EnabledChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            jcomponent.setEnabled(component.isEnabled());
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener exists when it is
     * registered below.
     */
    private final EnabledChangeListener enabledChangeListener = new EnabledChangeListener();
    private final WeakPropertyChangeListener weakEnabledChangeListener;

    /**
     * Create a new Binding.  The JComponent and view model should not already be bound to anything
     *
     * @param jcomponent - the JComponent
     * @param component - the associated view-model
     */
    protected ComponentConnector(JComponentType jcomponent, ComponentType component) {

        this.jcomponent = jcomponent;
        this.component = component;

        // Applied once up front, because the listener below reacts only to later ENABLED changes.
        jcomponent.setEnabled(component.isEnabled());

        weakEnabledChangeListener = WeakPropertyChangeListener.add(component, Component.ENABLED.getName(), enabledChangeListener);
    }

    /**
     * Remove the binding between the JComponent and the view model.
     */
    @Override
    public void unbind() {
        // Subclasses that override unbind() must call this too, or the enabled listener stays
        // registered.
        weakEnabledChangeListener.unregister();
    }
}
