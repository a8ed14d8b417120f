/*
 * Three client clip kinds, none, pixmap or region, with no attached behaviour.
 */
package com.meldavex.rx.xserver.dix.gc;

public enum ClientClipType
{
	NONE,
	PIXMAP,
	REGION,
}
