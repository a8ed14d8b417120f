package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/**
 * jbridge: Keep a cache of values in the encoding context and use those to match
 * 1 or more objects being serialized.
 *
 * Field format follows the same rules as FIELDSET.
 */
public @interface SUPERCACHE {
	/**
	 * the field sets to be cached.
	 */
	@NotNull FIELDSET[] value();
}
