/*
 * Capability flags a bitmap font source can report: matrix, character subsetting.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

public enum BitmapCapability {
	MATRIX,
	CHARSUBSETTING
}
