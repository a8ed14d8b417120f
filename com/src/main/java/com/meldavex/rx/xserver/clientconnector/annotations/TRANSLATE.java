package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/**
 * jbridge: this field is translated into another field at generation time.
 */
public @interface TRANSLATE {
	/**
	 * the name of the translation target.
	 */
	@NotNull String value();
}
