/*
 * Wraps a bean property so its last known value is kept while the bean itself is null. The
 * constructor copies the property's current value and registers a weak listener; changes reported
 * while the bean is present update the cached value and fire a value change. setValue writes
 * through to the property when the bean exists, and otherwise changes only the cached value.
 * getValue returns only the cached value.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.Nullable;

public class StickyValue<PropertyType> extends AbstractValue<PropertyType> implements MutableValue<PropertyType> {


    public static <BeanType extends ObservableBean, PropertyType> MutableValue<PropertyType> create(
            Bean<BeanType> bean, Property<? super BeanType, PropertyType> property) {
        return new StickyValue<PropertyType>(bean, property);
    }

    /**
     * Held in a field so the weakly registered listener stays reachable as long as this object
     * does.
     */
    private final PropertyChangeListener listener = new ValueChangeListener();
    private final Bean<?> bean;
    private final MutableValue<PropertyType> property;
    private PropertyType stickyValue;

    private <BeanType extends ObservableBean> StickyValue(Bean<BeanType> bean,
            Property<? super BeanType, PropertyType> property) {
        this.bean = bean;
        this.property = bean.getMutableProperty(property);
        // Seeds the cached value so getValue has a result before any change event arrives.
        this.stickyValue = this.property.getValue();
        WeakPropertyChangeListener.add(this.property, listener);
    }

    @Override
    public void setValue(@Nullable PropertyType value) {
        // With no bean, setValue("a") updates only the cached value and fires, leaving the
        // property untouched.
        if (bean.getValue() != null) {
            property.setValue(value);
        } else {
            setStickyValue(value);
        }
    }

    @Override
    public PropertyType getValue() {
        return stickyValue;
    }

    private void setStickyValue(@Nullable PropertyType value) {
        // Fires only when the value differs by AbstractBean.equals, so setting the same value
        // twice fires once.
        if (!AbstractBean.equals(stickyValue, value)) {
            PropertyType oldValue = this.stickyValue;
            this.stickyValue = value;
            fireValueChange(oldValue, value);
        }
    }

    private class ValueChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Events arriving while the bean is null are ignored, so the cached value survives the
            // bean going away.
            if (bean.getValue() != null) {
                setStickyValue(property.getValue());
            }
        }
    }
}
