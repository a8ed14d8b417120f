/*
 * Looks up a bean property by name. The descriptors of each class come from the Introspector once
 * and are cached in a concurrent map. For interfaces, the search then continues depth-first
 * through the super-interfaces. getPropertyDescriptor is the only entry point, and it turns a miss
 * into an exception.
 */
package com.meldavex.rx.bind.presentation.value;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the property descriptors of bean classes, once per class. For an interface the properties of the
 * interfaces it extends count too, which the Introspector leaves out.
 */
final class PropertyDescriptorFactory {

	/**
	 * Shared across threads; computeIfAbsent runs the introspection at most once per class.
	 */
	private static final Map<Class<?>, PropertyDescriptor[]> descriptors = new ConcurrentHashMap<>();

	private PropertyDescriptorFactory() {
	}

	/**
	 * @throws IllegalArgumentException if the class has no property of that name.
	 */
	static PropertyDescriptor getPropertyDescriptor(Class<?> beanClass, String propertyName) {
		PropertyDescriptor descriptor = find(beanClass, propertyName);
		if (descriptor == null)
			throw new IllegalArgumentException("No property " + propertyName + " in " + beanClass.getName());
		return descriptor;
	}

	private static PropertyDescriptor find(Class<?> beanClass, String propertyName) {
		for (PropertyDescriptor descriptor : getPropertyDescriptors(beanClass)) {
			if (descriptor.getName().equals(propertyName))
				return descriptor;
		}
		// Classes need no such walk, because the Introspector already includes properties
		// inherited from superclasses.
		if (beanClass.isInterface()) {
			// Depth-first in declaration order. For an interface extending A and then B, a match
			// in A or any of A's parents wins over one in B.
			for (Class<?> superInterface : beanClass.getInterfaces()) {
				PropertyDescriptor descriptor = find(superInterface, propertyName);
				if (descriptor != null)
					return descriptor;
			}
		}
		return null;
	}

	private static PropertyDescriptor[] getPropertyDescriptors(Class<?> beanClass) {
		return descriptors.computeIfAbsent(beanClass, type -> {
			try {
				return Introspector.getBeanInfo(type).getPropertyDescriptors();
			} catch (IntrospectionException e) {
				// Thrown from inside computeIfAbsent, so nothing is cached for that class and the
				// next lookup tries again.
				throw new IllegalArgumentException("Can not introspect " + type.getName(), e);
			}
		});
	}
}
