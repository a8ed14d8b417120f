/*
 * Two arc modes, Chord and PieSlice, as bare constants.
 */
package com.meldavex.rx.xserver.dix.gc;

public enum ArcMode
{
	Chord,
	PieSlice,
}
