package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.presentation.component.Component;
import com.meldavex.rx.bind.presentation.component.MutableComponent;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.view.combo.ComboBoxModelAdapter;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListModel;

/**
 * A connection between a Component and a JComboBox that handles memory leaks.  The
 * connection between the ComboBox and the component is broken when the {@link #unbind()} method
 * is called.
 */
class ComboConnector extends ComponentConnector<JComboBox, Component<?>> {


    /**
     * Create a new ComboConnector.  The JComponent and component should not already be bound
     * @param jcomponent - the JComponent
     * @param component - the associated {@link com.meldavex.rx.bind.presentation.component.MutableComponent}
     * @param boundList - the list that will be bound to both the JComboBox and the component value
     */
    static <Type> ComboConnector connect(JComboBox jcomponent, MutableComponent<Type> component, ListModel boundList) {
        // The mutable component doubles as the value that holds the selection.
        return connect(jcomponent, component, boundList, component);
    }

    /**
     * Create a new ComboConnector.  The JComponent and component should not already be bound
     * @param jcomponent - the JComponent
     * @param component - the associated {@link com.meldavex.rx.bind.presentation.component.Component}
     * @param boundList - the list that will be bound to both the JComboBox and the component value
     * @param value - the data value bound to the component
     */
    static <Type> ComboConnector connect(JComboBox jcomponent, Component<?> component, ListModel boundList,
                                         MutableValue<Type> value) {
        // One adapter serves both roles: it is the model the combo box shows, built from boundList
        // and value.
        ComboBoxModelAdapter<Type> boundModel = ComboBoxModelAdapter.create(boundList, value);

        return new ComboConnector(jcomponent, component, boundModel);
    }

    /**
     * Create a new ComboConnector.  The JComponent and component should not already be bound
     * @param jcomponent - the JComponent
     * @param component - the associated {@link com.meldavex.rx.bind.presentation.component.Component}
     * @param model - the {@link javax.swing.ComboBoxModel} bound to both the components
     *
     */
    ComboConnector(JComboBox jcomponent, Component<?> component, ComboBoxModel model) {

        super(jcomponent, component);

        // setModel registers the combo box as a listener on the model, which is why unbind() swaps
        // in another model.
        jcomponent.setModel(model);
        // Re-selects the model's current item through the combo box, so the displayed selection
        // matches the model from the start.
        jcomponent.setSelectedItem(model.getSelectedItem());
    }

    /**
     * Unbind the component from the Value.  The model held by the JComponent will be replaced with
     * an empty model.
     */
    @Override
    public void unbind() {
        super.unbind();
        // setModel removes the combo box's listener from the bound model, so that model no longer
        // holds the combo box. The new empty model has no items and no selection.
        jcomponent.setModel(new DefaultComboBoxModel());
    }
}
