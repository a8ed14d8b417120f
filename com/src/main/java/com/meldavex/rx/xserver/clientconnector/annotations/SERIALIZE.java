package com.meldavex.rx.xserver.clientconnector.annotations;

/**
 * Tells Jbridge to also serialize and deserialize an object marked with this annotation using
 * java serialization.
 */
public @interface SERIALIZE {
	/**
	 * if true, then also compress the serialized object.
	 */
	boolean compress() default false;
}
