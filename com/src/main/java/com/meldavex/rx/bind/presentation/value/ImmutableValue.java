package com.meldavex.rx.bind.presentation.value;

import com.meldavex.rx.bind.presentation.expression.Expression;

import java.beans.PropertyChangeListener;

/**
 * A value that can never change
 *
 * @param <Type> The type of data that can be retrieved
 */
public class ImmutableValue<Type>
		implements Value<Type> {

	/**
	 * Creates a new immutable value
	 */
	public static <Type> ImmutableValue<Type> create(Type value) {
		return new ImmutableValue<>(value);
	}

//////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a new immutable value
	 */
	protected ImmutableValue(Type value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return Expression.toString("constant", value);
	}

	/**
	 * Returns the value
	 */
	@Override
	public Type getValue() {
		return value;
	}

	/**
	 * The value never changes, so no listener is kept. Adding and removing are both no-ops.
	 */
	public void addValueChangeListener(PropertyChangeListener listener) {
	}

	public void removeValueChangeListener(PropertyChangeListener listener) {
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
	}

	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
	}

	@Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
	}

	/**
	 * Only the reference is fixed; a mutable object stored here can still change internally.
	 */
	private Type value;
}
