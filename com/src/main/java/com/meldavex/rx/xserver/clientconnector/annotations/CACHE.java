package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/**
 * jbridge: Keep a small cache of values for this field and indicate which cache to use
 * via a string name - which can be a field name or parameter name.
 */
public @interface CACHE {
	/**
	 * local cache value name.
	 */
	@NotNull String value();
}
