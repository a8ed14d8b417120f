package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/**
 * jbridge: a set of parameter names.
 */
public @interface PARAMS {
	/**
	 * jbridge: the parameter names.
	 */
	@NotNull String[] value();
}
