/*
 * Four fill styles as plain constants in declaration order.
 */
package com.meldavex.rx.xserver.dix.gc;

public enum FillStyle
{
	Solid,
	Tiled,
	Stippled,
	OpaqueStippled
}
