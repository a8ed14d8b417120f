/*
 * Adapts any bean to ObservableBean by handing each listener registration, whether for all
 * properties or for one, to JGoodies BeanUtils, which calls the bean's own listener methods.
 * create skips the wrapper for beans that already implement the interface, so those callers get
 * the bean itself.
 */
package com.meldavex.rx.bind.presentation.value;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.jgoodies.binding.beans.BeanUtils;

import java.beans.PropertyChangeListener;

/**
 * Lets any bean with bound properties be observed as an {@link ObservableBean}: listeners are added to and
 * removed from the bean through its own add/removePropertyChangeListener methods.
 */
final class ObservableAdapter implements ObservableBean {

	/**
	 * An ObservableBean is returned as it is.
	 */
	static ObservableBean create(Object bean) {
		return bean instanceof ObservableBean ? (ObservableBean) bean : new ObservableAdapter(bean);
	}

	/**
	 * Held strongly, so the adapter keeps the bean reachable for as long as the adapter itself is
	 * reachable.
	 */
	private final Object bean;

	private ObservableAdapter(Object bean) {
		this.bean = bean;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		BeanUtils.addPropertyChangeListener(bean, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		BeanUtils.removePropertyChangeListener(bean, listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		// The property name is passed on unchanged, so this listener hears only changes the bean
		// reports under that name.
		BeanUtils.addPropertyChangeListener(bean, propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		BeanUtils.removePropertyChangeListener(bean, propertyName, listener);
	}

	@Override
	public String toString() {
		return "ObservableAdapter for " + bean;
	}
}
