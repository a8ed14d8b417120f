package com.meldavex.rx.xserver.dix.font.fpe.bitmap;

/**
 * Format of scanline data
 */
public enum ScanlinePadFormat {
	ScanlinePad8,
	ScanlinePad16,
	ScanlinePad32,
	ScanlinePad64
	;
	/**
	 * The number of bytes corresponding to the specified scanline padding.
	 * @return the number of bytes corresponding to the specified scanline padding format.
	 */
	public int getPadBytes(){
		// ScanlinePad32 has ordinal 2, so it gives 1<<2 = 4 bytes. The constants must stay in
		// ascending order.
		return 0x1<<ordinal();
	}
}
