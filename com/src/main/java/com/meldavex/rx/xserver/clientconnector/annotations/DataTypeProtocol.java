package com.meldavex.rx.xserver.clientconnector.annotations;

/**
 * Meta-data types that can be parsed based on their field types.
 */
public @interface DataTypeProtocol {
	/**
	 * Whether GLX swapping applies to this data type; off by default.
	 */
	boolean doGLXSwapping() default false;
}
