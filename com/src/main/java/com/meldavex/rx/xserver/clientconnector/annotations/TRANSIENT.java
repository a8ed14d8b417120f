package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/**
 * Fields marked with this will only be transferred if they're different than
 * the previous sent field.
 */
public @interface TRANSIENT {
	/**
	 * the function/method that will identify a unique value, sent over the wire.
	 */
	@NotNull String value();
}
