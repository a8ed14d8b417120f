package com.meldavex.rx.bind.presentation.value;

import com.jgoodies.binding.beans.BeanUtils;

import java.beans.PropertyDescriptor;
import java.beans.PropertyVetoException;

/**
 * A mutable property of an observable bean
 *
 * @param <BeanType>     The type of the bound bean
 * @param <PropertyType> The type of the property
 */
public class MutableBeanProperty<BeanType, PropertyType>
		extends BeanProperty<BeanType, PropertyType>
		implements MutableValue<PropertyType> {

	public MutableBeanProperty(Class<? extends BeanType> beanClass, PropertyDescriptor propertyDescriptor,
	                           Value<BeanType> beanValue) {

		super(beanClass, propertyDescriptor, beanValue);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setValue(PropertyType value) {
		// With no bean present the write is silently dropped.
		BeanType bean = beanValue.getValue();
		if (bean != null) {
			try {
				// A vetoed write is swallowed, so no error reaches the caller.
				BeanUtils.setValue(bean, getPropertyDescriptor(), value);
			} catch (PropertyVetoException e) {
			}    // Ignore
		}
	}
}
