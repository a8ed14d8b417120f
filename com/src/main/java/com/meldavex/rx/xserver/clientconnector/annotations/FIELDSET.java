package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/**
 * jbridge: format description of marshalled field
 */
public @interface FIELDSET {
	/**
	 * field names.
	 */
	@NotNull String[] value();
}
