package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/**
 * jbridge generation data class annotation : a variable length array of structures (i.e, repetitions
 * of constant/variable groups).
 */
public @interface VARIABLE_ARRAY {
	/**
	 * the name of the length specifier for this array.
	 */
	@NotNull String value();

	/**
	 * Jbridge extension for compression.
	 * the value for this field is a comma separated set of name=value pairs indicating
	 * any configuration options.  Names and their values:
	 * enable=bool
	 * assumeMaxSymbolLength=number of bytes (per symbol)
	 * maxOutputExpansion=number of bytes to expand
	 */
	@NotNull String compressOptions() default "";
}
