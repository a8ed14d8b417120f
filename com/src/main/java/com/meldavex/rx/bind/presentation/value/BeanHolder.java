/*
 * Wraps a value that holds an observable bean and hands out value views of that bean's properties,
 * following property paths through nested beans. The constructor registers a listener on the
 * wrapped value's "value" property and re-fires each change as a change of this holder. The typed
 * property accessors all narrow down to getPropertyImpl, passing flags for whether a mutable
 * result or a bean result is required. getPropertyImpl resolves only the first property of a path
 * on this holder's bean class and caches the view it builds in the properties map. For longer
 * paths it recurses into the child holder with the rest of the path.
 */
package com.meldavex.rx.bind.presentation.value;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A value that can hold a bean instance
 *
 * @param <BeanType> The type of the bean held by this value
 */
public class BeanHolder<BeanType extends ObservableBean>
		extends AbstractValue<BeanType>
		implements Bean<BeanType> {

	/**
	 * The bean class is taken from the bean's runtime class, so a null bean fails with a
	 * NullPointerException in the constructor.
	 */
	public static <BeanType extends ObservableBean> BeanHolder<BeanType> create(BeanType bean) {
		return new BeanHolder<>(bean);
	}

	/**
	 * The class alone fixes which property descriptors are looked up, even before any bean
	 * instance is present.
	 */
	public static <BeanType extends ObservableBean> BeanHolder<BeanType> create(Class<BeanType> beanClass) {
		return new BeanHolder<>(beanClass);
	}

	/**
	 * The bean class may be a subtype of BeanType, so properties declared only on that subtype can
	 * still be resolved by name.
	 */
	public static <BeanType extends ObservableBean, Type extends BeanType> BeanHolder<BeanType> create(Class<Type> beanClass,
		Value<BeanType> beanValue) {

		return new BeanHolder<>(beanClass, beanValue);
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	protected final Class<? extends BeanType> beanClass;

	/**
	 * The same value is handed to every child BeanProperty, so children always read from whichever
	 * bean this holder currently holds.
	 */
	protected final Value<BeanType> beanValue;

	/**
	 * Kept in a field so the listener lives as long as this holder, since it is registered through
	 * WeakPropertyChangeListener in the constructor.
	 */
	private final PropertyChangeListener beanValueListener = new BeanValueListener();

	protected BeanHolder(BeanType bean) {
		// Unchecked cast of the runtime class; the bean is wrapped in a fresh ValueHolder.
		this((Class<BeanType>) bean.getClass(), ValueHolder.create(bean));
	}

	protected BeanHolder(Class<BeanType> beanClass) {
		this(beanClass, ValueHolder.create(beanClass));
	}

	protected <Type extends BeanType> BeanHolder(Class<Type> beanClass, Value<BeanType> beanValue) {
		this.beanClass = beanClass;
		this.beanValue = beanValue;
		// Only changes of the "value" property are listened to, and BeanValueListener relays them
		// as this holder's own change events.
		WeakPropertyChangeListener.add(beanValue, "value", beanValueListener);
	}

	@Override
	public String toString() {
		return beanValue.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public BeanType getValue() {
		// Nothing is cached here; each call reads the wrapped value again.
		return beanValue.getValue();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Property accessors

	@Override
	public <PropertyType> Value<PropertyType> getProperty(Property<? super BeanType, PropertyType> property) {
		//noinspection unchecked
		return getProperty(property.getType(), property);
	}

	/**
	 * Returns a sub-bean property
	 */
	@Override
	public <Type1 extends ObservableBean, PropertyType> Value<PropertyType> getProperty(
		Property<? super BeanType, Type1> property1, Property<? super Type1, PropertyType> property2) {

		//noinspection unchecked
		return getProperty(property2.getType(), property1, property2);
	}

	/**
	 * Returns a sub-bean property
	 */
	@Override
	public <Type1 extends ObservableBean, Type2 extends ObservableBean, PropertyType> Value<PropertyType> getProperty(
		Property<? super BeanType, Type1> property1,
		Property<? super Type1, Type2> property2,
		Property<? super Type2, PropertyType> property3) {

		// The requested type is the last property's own type, so the type check at the start of
		// getPropertyImpl always passes for this overload.
		return getProperty(property3.getType(), property1, property2, property3);
	}

	/**
	 * Returns a sub-bean property
	 */
	@Override
	public <Type1 extends ObservableBean, Type2 extends ObservableBean, Type3 extends ObservableBean, PropertyType> Value<PropertyType> getProperty(
		Property<? super BeanType, Type1> property1,
		Property<? super Type1, Type2> property2, Property<? super Type2, Type3> property3,
		Property<? super Type3, PropertyType> property4) {

		// As in the shorter overloads, the last property's type is the requested type.
		return getProperty(property4.getType(), property1, property2, property3, property4);
	}

	/**
	 * Returns the property at the end of the given property path
	 */
	@Override
	public <PropertyType> Value<PropertyType> getProperty(Class<PropertyType> type, Property... property) {
		//noinspection unchecked
		return getPropertyImpl(type, false, false, property);
	}

	/**
	 * Returns a mutable property of the bound bean
	 */
	@Override
	public <PropertyType> MutableValue<PropertyType> getMutableProperty(Property<? super BeanType, PropertyType> property) {
		//noinspection unchecked
		return getMutableProperty(property.getType(), property);
	}

	/**
	 * Returns a mutable sub-bean property
	 */
	@Override
	public <Type1 extends ObservableBean, PropertyType> MutableValue<PropertyType> getMutableProperty(
		Property<? super BeanType, Type1> property1, Property<? super Type1, PropertyType> property2) {

		//noinspection unchecked
		return getMutableProperty(property2.getType(), property1, property2);
	}

	/**
	 * Returns a mutable sub-bean property
	 */
	@Override
	public <Type1 extends ObservableBean, Type2 extends ObservableBean, PropertyType> MutableValue<PropertyType> getMutableProperty(
		Property<? super BeanType, Type1> property1,
		Property<? super Type1, Type2> property2, Property<? super Type2, PropertyType> property3) {

		// The cast inside the varargs overload relies on writable properties being cached as
		// mutable views.
		return getMutableProperty(property3.getType(), property1, property2, property3);
	}

	/**
	 * Returns the mutable property at the end of the given property path
	 */
	@Override
	public <PropertyType> MutableValue<PropertyType> getMutableProperty(Class<PropertyType> type, Property... property) {
		//noinspection unchecked
		return (MutableValue<PropertyType>)getPropertyImpl(type, true, false, property);
	}

	/**
	 * Gets a password property
	 */
	@Override
	public PasswordValue getPasswordProperty(Property<? super BeanType, CharSequence> property) {
		// Goes through getMutableProperty, so a read-only property makes this throw
		// IllegalArgumentException before any adapter is built.
		return PasswordValueAdapter.create(getMutableProperty(property.getType(), property));
	}

	/**
	 * Gets a bean property
	 */
	@Override
	public <PropertyType extends ObservableBean> Bean<PropertyType> getBeanProperty(
		Property<? super BeanType, PropertyType> property) {

		//noinspection unchecked
		return getBeanProperty(property.getType(), property);
	}

	/**
	 * Gets a child bean property
	 */
	@Override
	public <Type1 extends ObservableBean, PropertyType extends ObservableBean> Bean<PropertyType> getBeanProperty(
		Property<? super BeanType, Type1> property1, Property<? super Type1, PropertyType> property2) {

		//noinspection unchecked
		return getBeanProperty(property2.getType(), property1, property2);
	}

	/**
	 * Gets a grand-child bean property
	 */
	@Override
	public <Type1 extends ObservableBean, Type2 extends ObservableBean, PropertyType extends ObservableBean> Bean<PropertyType> getBeanProperty(
		Property<? super BeanType, Type1> property1, Property<? super Type1, Type2> property2,
		Property<? super Type2, PropertyType> property3) {

		// The requested type is the last property's type, so only the bean-ness check in
		// getPropertyImpl can reject it.
		return getBeanProperty(property3.getType(), property1, property2, property3);
	}

	/**
	 * Gets the bean property at the end of the given property path
	 */
	@Override
	public <PropertyType extends ObservableBean> Bean<PropertyType> getBeanProperty(Class<PropertyType> type,
	                                                                                      Property... property) {
		//noinspection unchecked
		return (Bean<PropertyType>)getPropertyImpl(type, false, true, property);
	}

	/**
	 * Gets a mutable bean property
	 */
	@Override
	public <PropertyType extends ObservableBean> MutableBean<PropertyType> getMutableBeanProperty(
		Property<? super BeanType, PropertyType> property) {

		//noinspection unchecked
		return getMutableBeanProperty(property.getType(), property);
	}

	/**
	 * Gets the mutable bean property at the end of the given property path
	 */
	@Override
	public <PropertyType extends ObservableBean> MutableBean<PropertyType> getMutableBeanProperty(Class<PropertyType> type,
	                                                                                                    Property... property) {
		//noinspection unchecked
		return (MutableBean<PropertyType>)getPropertyImpl(type, true, true, property);
	}

	/**
	 * Builds or reuses the view for a property path of at least one element. A one-element path is
	 * validated against the descriptor and looked up in the cache. A longer path resolves its
	 * first element as a child bean holder and delegates the rest to that holder.
	 */
	@SuppressWarnings("unchecked")
	public <PropertyType> Value<PropertyType> getPropertyImpl(Class<PropertyType> type, boolean mutableRequested,
	                                                                boolean beanRequested, Property... property) {
		// The requested type must be a subtype of the last property's declared type. For example,
		// Integer requested on a Number property passes, while Object requested on an Integer
		// property throws.
		Class observableType = property[property.length - 1].getType();
		if ( !observableType.isAssignableFrom(type))
			throw new IllegalArgumentException(observableType.toString() + " is not assignable from " + type);

		// Only the first element is resolved against this holder's class; later elements are
		// resolved by child holders against their own classes.
		PropertyDescriptor propertyDescriptor = PropertyDescriptorFactory.getPropertyDescriptor(beanClass,
			property[0].getName());
		Value<PropertyType> value;

		if (property.length == 1) {
			// Boxing both sides lets a primitive descriptor match its wrapper. For example, a
			// requested Integer.class against an int property becomes Integer against Integer and
			// passes.
			if ( !isAssignableFrom(type, propertyDescriptor.getPropertyType()))
				throw new IllegalArgumentException("Property not assignable to " + type.getCanonicalName() + ": " +
					beanClass.getCanonicalName() + "." + property[0]);

			// A missing setter is only an error when a mutable view was asked for; read access to
			// a read-only property is allowed.
			if (mutableRequested && propertyDescriptor.getWriteMethod() == null)
				throw new IllegalArgumentException("Property is read-only: " + beanClass.getCanonicalName() + "." + property[0]);

			if (beanRequested && !ObservableBean.class.isAssignableFrom(propertyDescriptor.getPropertyType()))
				throw new IllegalArgumentException("Property is not an observable bean: " + beanClass.getCanonicalName() +
					                                   "." + property[0]);

			// The cache is keyed by the Property alone, not by the request flags, so one instance
			// serves mutable, read-only and bean requests alike.
			value = properties.get(property[0]);
			if (value == null) {
				// What is built depends on whether the descriptor has a setter, not on
				// mutableRequested. So a writable property is always cached as a mutable view,
				// which the casts in getMutableProperty and getMutableBeanProperty rely on.
				if (propertyDescriptor.getWriteMethod() == null) {
					BeanProperty<BeanType, PropertyType> beanProperty = new BeanProperty<>(beanClass, propertyDescriptor,
						beanValue);
					// A bean-typed property is wrapped in a holder whose bean value is the
					// property view itself, so paths can continue through it.
					if (ObservableBean.class.isAssignableFrom(propertyDescriptor.getPropertyType()))
						value = new BeanHolder(propertyDescriptor.getPropertyType(), beanProperty);
					else
						value = beanProperty;
				} else {
					MutableBeanProperty<BeanType, PropertyType> beanProperty = new MutableBeanProperty<>(beanClass,
						propertyDescriptor, beanValue);
					if (ObservableBean.class.isAssignableFrom(propertyDescriptor.getPropertyType()))
						value = new MutableBeanHolder(propertyDescriptor.getPropertyType(), beanProperty);
					else
						value = beanProperty;
				}
				// Cached for the life of this holder, so repeated calls with an equal Property
				// return the same instance.
				properties.put(property[0], value);
			}
		} else {
			// Every element of a path except the last must lead to an observable bean, because the
			// next element is resolved on it.
			if ( !ObservableBean.class.isAssignableFrom(propertyDescriptor.getPropertyType()))
				throw new IllegalArgumentException("Property is not an observable bean: " + beanClass.getCanonicalName() +
					                                   "." + property[0]);
			// Requests the first element as a bean. The cast holds because bean-typed properties
			// are cached as BeanHolder or its subclass MutableBeanHolder.
			BeanHolder<ObservableBean> childBean = (BeanHolder<ObservableBean>)getPropertyImpl(
				propertyDescriptor.getPropertyType(),
				false, true, property[0]);
			// Each level strips one element. For example, path [a, b, c] asks a's holder for [b,
			// c], which asks b's holder for [c].
			value = childBean.getPropertyImpl(type, mutableRequested, beanRequested, Arrays.copyOfRange(property, 1,
				property.length));
		}

		return value;
	}

	/**
	 * Maps each primitive class to its wrapper class and returns any other class unchanged. A
	 * primitive class not listed here, such as void, throws IllegalArgumentException.
	 */
	public static Class getObjectType(Class type) {
		if (type.isPrimitive()) {
			if (type.equals(Boolean.TYPE))
				return Boolean.class;

			if (type.equals(Character.TYPE))
				return Character.class;

			if (type.equals(Byte.TYPE))
				return Byte.class;

			if (type.equals(Short.TYPE))
				return Short.class;

			if (type.equals(Integer.TYPE))
				return Integer.class;

			if (type.equals(Long.TYPE))
				return Long.class;

			if (type.equals(Float.TYPE))
				return Float.class;

			if (type.equals(Double.TYPE))
				return Double.class;

			throw new IllegalArgumentException("Unrecognized primitive type: " + type);
		} else {
			return type;
		}
	}

	/**
	 * Checks whether the destination is assignable from (i.e. a sub-type of) the from type. This code deals
	 * with unboxing so we can do stuff like <code>isAssignableFrom(Integer.TYPE, new Integer(42).getClass())</code>, and
	 * have it behave as expected.
	 */
	private static boolean isAssignableFrom(Class left, Class right) {
		// Both classes are boxed first, so primitive and wrapper forms compare alike.
		left = getObjectType(left);
		right = getObjectType(right);

		return left.isAssignableFrom(right);
	}

	/**
	 * Relays the old and new bean of the wrapped value as this holder's value change.
	 */
	private class BeanValueListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			//noinspection unchecked
			fireValueChange((BeanType)evt.getOldValue(), (BeanType)evt.getNewValue());

		}
	}

	/**
	 * Cache of built property views, filled lazily by getPropertyImpl and never cleared.
	 */
	private final Map<Property, Value> properties = new HashMap<>();
}
