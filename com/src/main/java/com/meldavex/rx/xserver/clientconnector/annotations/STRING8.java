package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/**
 * jbridge: "digest"/field:  a length field followed by the sequence of string bytes (without termination).
 */
public @interface STRING8 {
	/**
	 * the name of either the class field (starting with a period character) or the method parameter
	 * (no preceding period) that specifies the length of the string in this annotated field.
	 */
	@NotNull String value();

	/**
	 * Indicates if these bytes should be padded to a 4 byte boundary.
	 */
	boolean pad() default true;

	/**
	 * the offset to be added when computing the padding.
	 */
	int padOffset() default 0;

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
