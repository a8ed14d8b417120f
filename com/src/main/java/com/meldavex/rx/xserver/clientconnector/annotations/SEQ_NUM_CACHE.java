package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/**
 * Declare that the variable cache of some value is associated with a specific sequence number.
 */
public @interface SEQ_NUM_CACHE {
	/**
	 * identifies the name of the cache associated with the sequence number.  If blank, the
	 * field uses its own cache.
	 */
	@NotNull String value() default "";
}
