/*
 * Binds a button model's selected state and a Boolean value in both directions, on top of the base
 * component binding. The first three overloads take the model from a toggle button, check box menu
 * item or radio button and use the component itself as the value. The fourth builds a Boolean
 * through RadioValue from a component and a match value. All of them end in the general overload.
 * The constructor pushes the value into the model, then listens to the model's item events and to
 * the value's property changes.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.Component;
import com.meldavex.rx.bind.presentation.component.MutableComponent;
import com.meldavex.rx.bind.presentation.component.RadioComponent;
import com.meldavex.rx.bind.presentation.value.MutableValue;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

class ToggleButtonConnector extends ComponentConnector<JComponent, Component<?>> {

    static ToggleButtonConnector connect(JToggleButton jcomponent, CheckComponent component) {
        return connect(jcomponent, component, jcomponent.getModel(), component);
    }

    static ToggleButtonConnector connect(JCheckBoxMenuItem jcomponent, CheckComponent component) {
        return connect(jcomponent, component, jcomponent.getModel(), component);
    }

    static ToggleButtonConnector connect(JRadioButton jcomponent, RadioComponent component) {
        return connect(jcomponent, component, jcomponent.getModel(), component);
    }

    /**
     * The button is bound to the Boolean that RadioValue builds from the component and matchValue,
     * not to the component's own value.
     */
    static <Type> ToggleButtonConnector connect(JToggleButton jcomponent, MutableComponent<Type> component, Type matchValue) {
        MutableValue<Boolean> value = RadioValue.create(component, matchValue);
        return connect(jcomponent, component, jcomponent.getModel(), value);
    }

    /**
     * The general form: jcomponent goes to the base binding, while selection is read from and
     * written to model.
     */
    static ToggleButtonConnector connect(JComponent jcomponent, Component<?> component, ButtonModel model, MutableValue<Boolean> value) {
        return new ToggleButtonConnector(jcomponent, component, model, value);
    }

    private final ItemListener modelListener = new ModelChangeListener();
    /**
     * Kept in a field so the connector holds a strong reference to the listener it passes to
     * WeakPropertyChangeListener.
     */
    private final ValueChangeListener valueChangeListener = new ValueChangeListener();
    private final ButtonModel model;
    private final MutableValue<Boolean> value;
    private final WeakPropertyChangeListener weakValueChangeListener;

    private ToggleButtonConnector(JComponent jcomponent, Component<?> component, ButtonModel model, MutableValue<Boolean> value) {
        super(jcomponent, component);
        this.model = model;
        this.value = value;
        // This runs before the listeners are attached, so the first state is not written back into
        // the value.
        setSelected(value.getValue());
        model.addItemListener(modelListener);
        weakValueChangeListener = WeakPropertyChangeListener.add(value, valueChangeListener);
    }

    @Override
    public void unbind() {
        super.unbind();
        model.removeItemListener(modelListener);
        weakValueChangeListener.unregister();
    }

    private void setSelected(Boolean selected) {
        // Only Boolean.TRUE selects. Both false and null deselect, so a value holding null shows
        // as an unchecked button.
        model.setSelected(Boolean.TRUE.equals(selected));
    }

    private class ValueChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            setSelected(value.getValue());
        }
    }

    private class ModelChangeListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            // After the model's state is stored, the model is set again from what the value now
            // holds. For example, if the value is still false after setValue(true), the button is
            // set back to unselected.
            value.setValue(model.isSelected());
            setSelected(value.getValue());
        }
    }
}
