/*
 * Presents an inner Value through a conversion. Subclasses supply convertInnerToOuter, and
 * getValue converts the inner value on each call. A listener registered at construction converts
 * both the old and new values of each inner change and refires them as this value's change.
 */
package com.meldavex.rx.bind.presentation.value.converter;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.Value;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class ValueConverter<InnerType, OuterType> extends AbstractValue<OuterType> {
    private class InnerListener implements PropertyChangeListener {
        @SuppressWarnings("unchecked")
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            OuterType oldValue = convertInnerToOuter( (InnerType) evt.getOldValue());
            OuterType newValue = convertInnerToOuter( (InnerType) evt.getNewValue());
            fireValueChange(oldValue, newValue);
        }
    }

    private final Value<InnerType> inner;

    /**
     * Kept in a field, which ties the listener's reachability to this converter; it is registered
     * through WeakPropertyChangeListener rather than directly.
     */
    private final PropertyChangeListener innerListener = new InnerListener();

    public ValueConverter(Value<InnerType> inner) {
        this.inner = inner;
        WeakPropertyChangeListener.add(inner, innerListener);
    }

    @Override
    public OuterType getValue() {
        return convertInnerToOuter(inner.getValue());
    }

    protected Value<InnerType> getInner() {
        return inner;
    }

    protected abstract OuterType convertInnerToOuter(InnerType inner);


}
