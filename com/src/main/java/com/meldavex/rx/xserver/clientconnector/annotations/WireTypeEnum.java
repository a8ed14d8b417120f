package com.meldavex.rx.xserver.clientconnector.annotations;

/**
 * Wire types of protocol fields.
 */
public enum WireTypeEnum {
	CARD8,
	CARD16,
	CARD32,
	INT8,
	INT16,
	INT32,
	FLOAT32,
	FLOAT64,

	/**
	 * Catch-all for fields without a primitive wire type; the default for object and pname arrays.
	 */
	OTHER
}
