/*
 * Records one pixmap format as three small unsigned values: depth, bits per pixel and scanline
 * pad. Instances are immutable, equality and hashing use exactly those three fields, and
 * debugString writes each one as a labelled decimal.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawPIXMAP_FORMAT implements Serializable {
	@CARD8
	public final short depth;
	@CARD8
	public final short bitsPerPixel;
	@CARD8
	public final short scanlinePad;
	/**
	 * The pad is static, so it belongs to no instance and takes no part in equals or hashCode.
	 */
	@PAD8(5)
	static private final int pad = 0 ;


	public RawPIXMAP_FORMAT( short depth,
							  short bitsPerPixel,
							  short scanlinePad) {
		this.depth = depth;
		this.bitsPerPixel = bitsPerPixel;
		this.scanlinePad = scanlinePad;
	}

	public void debugString(@NotNull ProtocolDebugBuilder t) {
		t.decimal("depth",depth);
		t.decimal("bits-per-pixel",bitsPerPixel);
		t.decimal("scanline-pad",scanlinePad);
	}

	@SuppressWarnings("RedundantIfStatement")
	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || this.getClass() != o.getClass()) return false;

		RawPIXMAP_FORMAT that = (RawPIXMAP_FORMAT) o;

		if (bitsPerPixel != that.bitsPerPixel) return false;
		if (depth != that.depth) return false;
		if (scanlinePad != that.scanlinePad) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the fields in declaration order with multiplier 31, so depth 24, bits 32 and pad
		// 32 give (24*31+32)*31+32 = 24088.
		int result = depth;
		result = 31 * result + bitsPerPixel;
		result = 31 * result + scanlinePad;
		return result;
	}
}
