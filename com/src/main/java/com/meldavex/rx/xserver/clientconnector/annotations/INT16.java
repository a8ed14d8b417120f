package com.meldavex.rx.xserver.clientconnector.annotations;

/**
 * jbridge: annotation for a int16 field or parameter
 */
public @interface INT16 {
	/*
	 * jbridge: indicates that the field is padded to 32 bits
	 */
	boolean pad32() default false;
}
