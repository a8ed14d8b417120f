package com.meldavex.rx.xserver.clientconnector.annotations;

/**
 * jbridge: annotation for a card8 field or parameter.
 */
public @interface CARD8 {
	/**
	 * True if Java needs the value padded to 32 bits.
	 */
	boolean pad32() default false;
}
