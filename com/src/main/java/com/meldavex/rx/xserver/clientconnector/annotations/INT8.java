package com.meldavex.rx.xserver.clientconnector.annotations;

/**
 * jbridge: annotation for a int8 field or parameter.
 */
public @interface INT8 {
	/**
	 * True if the field is padded to 32 bits, as for INT16.
	 */
	boolean pad32() default false;
}
