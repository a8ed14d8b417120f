package com.meldavex.rx.xserver.extensions.shape.protocol;

/**
 * Defines the ordering flags for shape regions
 * 
 */
public enum ShapeOrdering {
	/**
	 * The first four follow the protocol ordering values 0 to 3; INVALID lies outside that range.
	 */
	UNSORTED,
	YSORTED,
	YXSORTED,
	YXBANDED,
	INVALID;
}
