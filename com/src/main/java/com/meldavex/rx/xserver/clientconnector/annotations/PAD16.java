package com.meldavex.rx.xserver.clientconnector.annotations;

/**
 * jbridge generation data class annotation: 16-bit padding.
 */
public @interface PAD16 {
	/**
	 * the number of repetitions of padding.
	 */
	int value() default 1;
}
