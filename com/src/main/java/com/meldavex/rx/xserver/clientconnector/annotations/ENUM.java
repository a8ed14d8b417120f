package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/**
 * jbridge: values within a enumerate type. Generate jbridge marshaling informations
 */
public @interface ENUM {
	/**
	 * jbridge: values within a enumerate type. Generate jbridge marshaling informations
	 */
	@NotNull Class<? extends Enum> value();

	/**
	 * The raw type for this field.
	 */
	@NotNull WireTypeEnum rawType() default WireTypeEnum.CARD8;
}
