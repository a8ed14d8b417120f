/*
 * Image rectangle choices; getBitmapFormat stores the ordinal, 0 to 2, from bit 2.
 */
package com.meldavex.rx.xserver.dix.font.fpe.bitmap;

public enum ImageRect {
	ImageRectMin,
	ImageRectMaxWidth,
	ImageRectMax
}
