package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/*
 * JBridge request annotation data wire informations
 */
public @interface DETAIL {
	/**
	 * JBRIDGE: the raw type used to map this information
	 */
	@NotNull WireTypeEnum rawType() default WireTypeEnum.CARD8;
}
