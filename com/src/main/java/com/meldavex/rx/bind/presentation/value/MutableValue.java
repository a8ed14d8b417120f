package com.meldavex.rx.bind.presentation.value;

import org.jetbrains.annotations.Nullable;

/**
 * A mutable view of data
 *
 * @param <Type> The type of data that is mutable
 */
public interface MutableValue<Type>
		extends Value<Type> {

	/**
	 * Sets the current value
	 */
	void setValue(@Nullable Type value);
}
