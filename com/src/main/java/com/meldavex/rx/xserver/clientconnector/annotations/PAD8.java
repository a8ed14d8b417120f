package com.meldavex.rx.xserver.clientconnector.annotations;

/**
 * jbridge generation data class annotation: 8-bit padding.
 */
public @interface PAD8 {
	/**
	 * the number of repetitions of padding.
	 */
	int value() default 1;
}
