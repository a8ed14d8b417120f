package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/**
 * a case statement for a VARIABLE_FORMAT_ARRAY
 */
public @interface VARIABLE_FORMAT_ARRAY_CASE {
	/**
	 * The value to compare against the switch expression
	 */
	int value();

	/**
	 * the object array to be used in a case statement
	 */
	@NotNull OBJECT_ARRAY objectArray();
}
