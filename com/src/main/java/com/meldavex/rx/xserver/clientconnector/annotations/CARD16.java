package com.meldavex.rx.xserver.clientconnector.annotations;

/**
 * jbridge: annotation for a card16 field or parameter
 */
public @interface CARD16 {
	/**
	 * jbridge: if java needs a padded version of the protocol data type (i.e., padded to 32 bits)
	 */
	boolean pad32() default false;
}
