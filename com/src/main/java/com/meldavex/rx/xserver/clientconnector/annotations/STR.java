package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/**
 * jbridge: "digest"/field: a length-prefixed string of bytes (i.e, without null termination).
 */
public @interface STR {
	/**
	 * the offset to be added when computing the padding.
	 */
	int padOffset() default 0;

	/**
	 * Jbridge extension for compression. This string, if not
	 * blank, is interpreted the same as the compression options for STRING8 objects.
	 * enable=bool
	 * assumeMaxSymbolLength=number of bytes (per symbol)
	 * maxOutputExpansion=number of bytes to expand
	 */
	@NotNull String compressOptions() default "";
}
