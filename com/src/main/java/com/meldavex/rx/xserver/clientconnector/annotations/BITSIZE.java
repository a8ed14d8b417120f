package com.meldavex.rx.xserver.clientconnector.annotations;

/**
 * jbridge: hint on the range of the field.
 *
 */
public @interface BITSIZE {
	/**
	 * Bit width of the field, treated as a hint unless isHint is false.
	 */
	int value();
	/**
	 * Jbridge: Use a dynamic (hint) bitsize or just use the given value.
	 */
	boolean isHint() default true;
}
