/*
 * Exposes one property of whichever bean a value currently holds as a value of its own. A listener
 * on the bean value calls beanChanged whenever the bean is swapped. beanChanged moves the
 * named-property listener from the old bean to the new one and fires a change if the property's
 * value differs between them. While the bean stays the same, changes of that property on it are
 * relayed directly by PropertyValueListener.
 */
package com.meldavex.rx.bind.presentation.value;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.jgoodies.binding.beans.BeanUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;

import org.jetbrains.annotations.Nullable;

/**
 * A property of an observable bean
 *
 * @param <BeanType>     The type of the bound bean
 * @param <PropertyType> The type of the property
 */
public class BeanProperty<BeanType, PropertyType>
		extends AbstractValue<PropertyType> {

	public BeanProperty(Class<? extends BeanType> beanClass, PropertyDescriptor propertyDescriptor, Value<BeanType> beanValue) {
		this.beanClass = beanClass;
		this.propertyDescriptor = propertyDescriptor;
		this.beanValue = beanValue;
		WeakPropertyChangeListener.add(beanValue, beanValueListener);
		// Treats construction as a swap from no bean, so the initial bean gets its property
		// listener and unregister is skipped.
		beanChanged(null, beanValue.getValue());
	}

	@Override
	public String toString() {
		return beanClass.getSimpleName() + "." + propertyDescriptor.getName();
	}

	public PropertyType getValue() {
		BeanType bean = beanValue.getValue();
		// With no current bean the property reads as null.
		if (bean != null)
			//noinspection unchecked
			return (PropertyType)BeanUtils.getValue(bean,
				propertyDescriptor);
		else
			return null;
	}

	protected PropertyDescriptor getPropertyDescriptor() {
		return propertyDescriptor;
	}

	private class BeanValueListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			//noinspection unchecked
			beanChanged((BeanType)evt.getOldValue(), (BeanType)evt.getNewValue());
		}
	}

	private void beanChanged(@Nullable BeanType oldBean, @Nullable BeanType newBean) {
		PropertyType oldValue = null;
		// The unregister relies on the listener registered when this bean became current; an old
		// bean arriving here is expected to have gone through the newBean branch earlier.
		if (oldBean != null) {
			//noinspection unchecked
			oldValue = (PropertyType)BeanUtils.getValue(oldBean, propertyDescriptor);
			weakPropertyValueListener.unregister();
			weakPropertyValueListener = null;
		}

		PropertyType newValue = null;
		if (newBean != null) {
			//noinspection unchecked
			newValue = (PropertyType)BeanUtils.getValue(newBean, propertyDescriptor);
			weakPropertyValueListener = WeakPropertyChangeListener.add(ObservableAdapter.create(newBean),
				propertyDescriptor.getName(), propertyValueListener);
		}

		// Compared by value, so swapping between two beans whose property values are equal fires
		// nothing.
		if ( !AbstractBean.equals(oldValue, newValue))
			fireValueChange(oldValue, newValue);
	}

	private class PropertyValueListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			//noinspection unchecked
			fireValueChange((PropertyType)evt.getOldValue(), (PropertyType)evt.getNewValue());
		}
	}

	private final Class<? extends BeanType> beanClass;
	private final PropertyDescriptor propertyDescriptor;
	protected final Value<BeanType> beanValue;
	private final PropertyChangeListener beanValueListener = new BeanValueListener();
	private final PropertyChangeListener propertyValueListener = new PropertyValueListener();
	private WeakPropertyChangeListener weakPropertyValueListener;
}
