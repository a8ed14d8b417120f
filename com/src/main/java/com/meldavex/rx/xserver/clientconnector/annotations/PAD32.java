package com.meldavex.rx.xserver.clientconnector.annotations;

/**
 * jbridge generation data class annotation: 32-bit padding.
 */
public @interface PAD32 {
	/**
	 * the number of repetitions of padding.
	 */
	int value() default 1;
}
