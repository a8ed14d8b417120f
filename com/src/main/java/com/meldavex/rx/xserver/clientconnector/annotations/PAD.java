package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/**
 * jbridge data class generation annotation:  represents pad bytes that follow a variable sized structure. The pad bytes will
 * ensure that the entire thing is a multiple of 4 bytes.
 */
public @interface PAD {
	/**
	 * the name of the length field. If a period precedes the identifier (i.e,   .length), then we're indicating
	 * the identifier is a field; if absent, it's a method parameter.
	 */
	@NotNull String value();
}
