/*
 * Three join styles; asBasicStrokeJoin returns the ordinal, so reordering constants changes
 * results.
 */
package com.meldavex.rx.xserver.dix.gc;

public enum JoinStyle
{
	Miter,
	Round,
	Bevel,
	;

	public int asBasicStrokeJoin()
	{
		return ordinal();
	}
}
