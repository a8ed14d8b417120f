package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/**
 *  jbridge generation data class annotation: conditional inclusion.
 */
public @interface IF {
	/**
	 * jbridge: condition that allows protocol to be included/excluded at generation time
	 */
	@NotNull String value();

	/**
	 * a class to be included together with the condition.
	 */
	Class<?> include() default void.class;

	/**
	 * If true, the included class is imported statically.
	 */
	boolean staticImport() default false;
}
