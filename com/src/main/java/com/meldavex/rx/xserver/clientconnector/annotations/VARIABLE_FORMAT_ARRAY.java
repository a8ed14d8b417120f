package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/**
 * more complex form of a VARIABLE_ARRAY.  We have a format value that governs the format of the object being sent.
 * The switch expression selects which of the cases applies.
 */
public @interface VARIABLE_FORMAT_ARRAY {
	/**
	 * Its value selects the case with the matching value, and that case supplies the object array.
	 */
	@NotNull String switchExpr();
	@NotNull VARIABLE_FORMAT_ARRAY_CASE[] cases();

	/**
	 * Indicates that jbridge should build a buffer wrapper for this object
	 */
	boolean buildBufferWrapper() default false;
}
