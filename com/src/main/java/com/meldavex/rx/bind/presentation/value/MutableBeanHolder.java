package com.meldavex.rx.bind.presentation.value;

import com.meldavex.rx.bind.model.bean.ObservableBean;

/**
 * A mutable bean holder
 *
 * @param <BeanType> The type of the bean held by this value
 */
public class MutableBeanHolder<BeanType extends ObservableBean>
		extends BeanHolder<BeanType>
		implements MutableBean<BeanType> {

	public static <BeanType extends ObservableBean> MutableBeanHolder<BeanType> create(BeanType bean) {
		return new MutableBeanHolder<>(bean);
	}

	public static <BeanType extends ObservableBean> MutableBeanHolder<BeanType> create(Class<BeanType> beanClass) {
		return new MutableBeanHolder<>(beanClass);
	}

	public static <BeanType extends ObservableBean, Type extends BeanType> MutableBeanHolder<BeanType> create(
		Class<Type> beanClass, MutableValue<BeanType> beanValue) {

		return new MutableBeanHolder<>(beanClass, beanValue);
	}

///////////////////////////////////////////////////////////////////////////

	protected MutableBeanHolder(BeanType bean) {
		// beanClass becomes the bean's runtime class. A holder created from a SubBean instance
		// rejects a later setValue with a plain BaseBean instance.
		super(bean);
	}

	protected MutableBeanHolder(Class<BeanType> beanClass) {
		super(beanClass, ValueHolder.create(beanClass));
	}

	protected <Type extends BeanType> MutableBeanHolder(Class<Type> beanClass, MutableValue<BeanType> beanValue) {
		super(beanClass, beanValue);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @throws IllegalArgumentException if the type of a non-null <code>value</code> doesn't match the bean class.
	 */
	@Override
	public void setValue(BeanType value) {
		// Null is always accepted and passed through. A non-null bean must be beanClass or a
		// subclass of it.
		if (value != null && !beanClass.isAssignableFrom(value.getClass()))
			throw new IllegalArgumentException(beanClass.getSimpleName() + " is not assignable from " + value.getClass());
		//noinspection unchecked
		((MutableValue<BeanType>)beanValue).setValue(value);
	}
}
