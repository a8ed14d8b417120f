/*
 * Three line styles: solid, on-off dashed and double dashed, without methods.
 */
package com.meldavex.rx.xserver.dix.gc;

public enum LineStyle
{
	Solid,
	OnOffDash,
	DoubleDash,
}
