/*
 * Turns a Compositor into an observable value. At construction it computes the compositor's result
 * once and registers one listener on the "value" property of each dependency. On any such change
 * it asks the compositor again and fires a value change only if the new result differs from the
 * cached one. getValue returns that cached field and never calls the compositor itself.
 */
package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.Value;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class CompositeValue<ValueType> extends AbstractValue<ValueType> {
    private final Compositor<ValueType> compositor;

    public static <ValueType> CompositeValue<ValueType> create(Compositor<ValueType> compositor) {
        return new CompositeValue<>(compositor);
    }
    
    /**
     * This field initializer runs before the constructor body, so the listener exists when it is
     * registered on each dependency. Holding it in a field keeps it reachable for as long as this
     * value is.
     */
    private final CompositeValue.ValueChangeListener listener = new CompositeValue.ValueChangeListener();

    private ValueType value;

    private CompositeValue(Compositor<ValueType> compositor) {
        this.compositor = compositor;
        this.value = compositor.getValue();
        for (Value o : compositor.getDependencies()) {
            WeakPropertyChangeListener.add(o, "value", listener);
        }
    }

    @Override
    public String toString() {
        return compositor.toString();
    }

    @Override
    public ValueType getValue() {
        return value;
    }

    private void setValue(ValueType value) {
        if (!AbstractBean.equals(this.value, value)) {
            ValueType temp = this.value;
            this.value = value;
            fireValueChange(temp, this.value);
        }
    }

    private class ValueChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            ValueType value = compositor.getValue();
            setValue(value);
        }
    }
}
