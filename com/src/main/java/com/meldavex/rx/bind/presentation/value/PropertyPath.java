package com.meldavex.rx.bind.presentation.value;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.bean.Property;

/**
 * Indicates a path to properties that should be traversed to get a value (or property)
 */
public class PropertyPath {

	/**
	 * Creates a property path
	 */
	public static PropertyPath property(Property property) {
		return new PropertyPath(property);
	}

	/**
	 * Creates a property path
	 */
	public static <Type1 extends ObservableBean, PropertyType> PropertyPath property(
		Property<? extends ObservableBean, Type1> property1,
		Property<? super Type1, PropertyType> property2) {

		return new PropertyPath(property1, property2);
	}

	/**
	 * Creates a property path
	 */
	public static <Type1 extends ObservableBean, Type2 extends ObservableBean, PropertyType> PropertyPath property(
		Property<? extends ObservableBean, Type1> property1,
		Property<? super Type1, Type2> property2, Property<? super Type2, PropertyType> property3) {

		return new PropertyPath(property1, property2, property3);
	}

	/**
	 * Creates a new property path
	 */
	public PropertyPath(Property... properties) {
		// The array is kept as passed, and getProperties returns that same array. Changes made by
		// a caller show through.
		this.properties = properties;
	}

	/**
	 * Returns the final property type of this path
	 */
	public Class<?> getPropertyType() {
		// The type of the last segment. An empty path throws ArrayIndexOutOfBoundsException.
		return properties[properties.length - 1].getType();
	}

	/**
	 * Returns the list of properties
	 */
	public Property[] getProperties() {
		return properties;
	}

	private final Property[] properties;
}
