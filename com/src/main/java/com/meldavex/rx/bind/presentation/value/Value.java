package com.meldavex.rx.bind.presentation.value;

import com.meldavex.rx.bind.model.bean.ObservableBean;

import java.beans.PropertyChangeListener;

/**
 * A <code>Value</code> object contains a data value the same type as its object bounds.
 * It is an ObservableBean where it's value fires a PropertyChangeEvent with the name "value" when
 * it changes.
 *
 */
public interface Value<Type> extends ObservableBean {
    /**
     * Every change event uses this property name; listeners that filter events by name must match
     * it exactly.
     */
    String VALUE_PROPERTY_NAME = "value";

    Type getValue();

    void addValueChangeListener(PropertyChangeListener listener);

    void removeValueChangeListener(PropertyChangeListener listener);
}
