/*
 * Collects bitmap format attributes through chained setters, each storing its value and flagging
 * that attribute; build then hands the values and flags to BitmapFormat.
 */
package com.meldavex.rx.xserver.dix.font.fpe.bitmap;

import com.meldavex.rx.xserver.protocol.Order;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class BitmapFormatBuilder {
	/**
	 * Starts empty, so attributes never set stay unflagged and are left out of getBitmapFormat.
	 */
	private final Set<BitmapFormatMask> mask = EnumSet.noneOf(BitmapFormatMask.class);
	@Nullable private Order bitOrder = null;
	@Nullable private Order byteOrder = null;
	private ScanlineUnitFormat scanlineUnit = null;
	private ScanlinePadFormat scanlinePad = null;
	private ImageRect imageRect = null;

	public BitmapFormat build() {
		return new BitmapFormat(mask, byteOrder, bitOrder, imageRect, scanlinePad, scanlineUnit);
	}

	/**
	 * Flags the attribute even when the value is null; setting it again keeps the last value.
	 */
	public BitmapFormatBuilder setBitOrder(@Nullable final Order value) {
		bitOrder = value;
		mask.add(BitmapFormatMask.BitOrder);
		return this;
	}

	public BitmapFormatBuilder setByteOrder(@Nullable final Order value) {
		byteOrder = value;
		mask.add(BitmapFormatMask.ByteOrder);
		return this;
	}

	public BitmapFormatBuilder setImageRect(final ImageRect value) {
		imageRect = value;
		mask.add(BitmapFormatMask.ImageRectangle);
		return this;
	}

	public BitmapFormatBuilder setScanlinePad(final ScanlinePadFormat value) {
		scanlinePad = value;
		mask.add(BitmapFormatMask.ScanlinePad);
		return this;
	}

	public BitmapFormatBuilder setScanlineUnit(final ScanlineUnitFormat value) {
		scanlineUnit = value;
		mask.add(BitmapFormatMask.ScanlineUnit);
		return this;
	}
}
