package com.meldavex.rx.xserver.dix.font.fpe.bitmap;

/**
 * Enum containing the attributes associated with a bitmap format.
 */
public enum BitmapFormatMask {
	/**
	 * Each constant selects one BitmapFormat field for encoding in getBitmapFormat.
	 */
	ByteOrder,
	BitOrder,
	ImageRectangle,
	ScanlinePad,
	ScanlineUnit
}
