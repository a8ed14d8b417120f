/*
 * Enum whose single constant None is its only member.
 */
package com.meldavex.rx.xserver.dix.gc;

public enum ClipMaskNone
{
	None
}
