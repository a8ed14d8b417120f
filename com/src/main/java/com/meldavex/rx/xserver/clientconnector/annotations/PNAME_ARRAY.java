package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/**
 * jbridge: a list of identifiers (pnames) associated with a list of objects.
 */
public @interface PNAME_ARRAY {
	/**
	 * the name of either the class field (starting with a period character) or the method parameter
	 * (no preceding period) that specifies the length of the entire array in this annotated field.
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
	 * indicates the mask that corresponds to this pname element.
	 */
	@NotNull String mask() default "";
}
