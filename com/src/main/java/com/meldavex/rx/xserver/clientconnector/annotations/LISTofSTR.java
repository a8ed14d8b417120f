package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/**
 * jbridge: "digest"/field: a list of strings in the form of "length followed by string bytes" repeated N times.
 */
public @interface LISTofSTR {
	/**
	 * the name of either the class field (starting with a period character) or the method parameter
	 * (no preceding period) that specifies the length of the entire byte array in this annotated field.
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
