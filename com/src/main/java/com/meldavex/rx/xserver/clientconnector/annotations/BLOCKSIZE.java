package com.meldavex.rx.xserver.clientconnector.annotations;

/**
 * jbridge: size of the block
 */
public @interface BLOCKSIZE {
	/**
	 * jbridge: size of the block
	 */
	int value();
	/**
	 * jbridge: indicates whether jbridge should make predictions concerning the size of the block.
	 */
	boolean predictBlockSize() default true;
}
