package com.meldavex.rx.xserver.dix.font.fpe.bitmap;

public enum ScanlineUnitFormat {
	ScanlineUnit8,
	ScanlineUnit16,
	ScanlineUnit32,
	ScanlineUnit64
	;
	/**
	 * The number of bytes corresponding to the scanline unit.
	 * @return the number of bytes corresponding to the scanline unit format.
	 */
	public int getUnitBytes() {
		// ScanlineUnit64 has ordinal 3, so it gives 8 bytes. The result depends on constant order.
		return 0x1<<ordinal();
	}

}
