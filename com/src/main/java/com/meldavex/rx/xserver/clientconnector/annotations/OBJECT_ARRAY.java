package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/**
 * jbridge: a list of objects.
 */
public @interface OBJECT_ARRAY {
	/**
	 * the name of either the class field (starting with a period character) or the method parameter
	 * (no preceding period) that specifies the length of the entire object array in this annotated field.
	 */
	@NotNull String value();

	/**
	 * the type, using a wire enum, of the object.
	 */
	@NotNull
	WireTypeEnum rawType() default WireTypeEnum.OTHER;

	/**
	 * true if the size of the object is expected to be a multiple of 4 bytes when written to wire.
	 */
	boolean pad() default false;

	/**
	 * Jbridge extension for compression.
	 * the value for this field is a comma separated set of name=value pairs indicating
	 * any configuration options.  Names and their values:
	 * enable=bool
	 * assumeMaxSymbolLength=number of bytes (per symbol)
	 * maxOutputExpansion=number of bytes to expand
	 */
	@NotNull String compressOptions() default "";

	/**
	 * indicates whether the elements may be read in bulk.
	 */
	boolean bulkRead() default true;
}
