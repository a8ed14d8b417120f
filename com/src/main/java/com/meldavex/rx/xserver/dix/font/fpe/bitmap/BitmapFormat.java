/*
 * Describes how glyph bitmaps are laid out as an immutable value: byte and bit order, image
 * rectangle, scanline pad and scanline unit, plus a set of which of those attributes were actually
 * chosen. Instances come from BitmapFormatBuilder or from fontDefaultFormat, whose pad and unit
 * are derived once at class load from ServerImageFormats. getBitmapFormat packs only the chosen
 * attributes into one int by enum ordinal, and getBitmapFormatMask turns the chosen set into its
 * own int, so the two are read as a pair.
 */
package com.meldavex.rx.xserver.dix.font.fpe.bitmap;

import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.Order;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Specification for the alignment of a font with a given set of properties.
 */
public class BitmapFormat implements Serializable{
	/**
	 * Resolved during class initialization, so an unsupported ServerImageFormats value throws and
	 * loading this class fails with ExceptionInInitializerError.
	 */
	public static final ScanlinePadFormat DEFAULT_SCAN_PAD = getMachineDependentGlyphPad();
	public static final ScanlineUnitFormat DEFAULT_SCAN_UNIT = getMachineDependentGlyphUnit();
	public static final int FONT_SEGMENT_SIZE = 128;
	@NotNull
	public static BitmapFormat fontDefaultFormat() {
		// Every attribute is flagged, so getBitmapFormat encodes all five fields of this format.
		return new BitmapFormat(EnumSet.allOf(BitmapFormatMask.class), Order.MSBFirst, Order.MSBFirst, ImageRect.ImageRectMin, DEFAULT_SCAN_PAD, DEFAULT_SCAN_UNIT);
	}

	/**
	 * Maps a pad width in bytes to the enum whose ordinal is its log2, matching getPadBytes
	 * (1<<ordinal); for example, 4 bytes gives ScanlinePad32.
	 */
	private static ScanlinePadFormat getMachineDependentGlyphPad() {
		final ScanlinePadFormat glyphPad;
		switch(ServerImageFormats.GLYPH_PAD_BYTES) {
			case 1:
				glyphPad = ScanlinePadFormat.ScanlinePad8;
				break;
			case 2:
				glyphPad = ScanlinePadFormat.ScanlinePad16;
				break;
			case 4:
				glyphPad = ScanlinePadFormat.ScanlinePad32;
				break;
			case 8:
				glyphPad = ScanlinePadFormat.ScanlinePad64;
				break;
			default:
				throw new RuntimeException("Illegal value for ServerImageFormats.GLYPH_PAD_BYTES: " + ServerImageFormats.GLYPH_PAD_BYTES);
		}
		return glyphPad;
	}

	/**
	 * The input here is a width in bits (8 to 64), while the pad input above is in bytes.
	 */
	private static ScanlineUnitFormat getMachineDependentGlyphUnit() {
		final ScanlineUnitFormat glyphUnit;
		switch(ServerImageFormats.BITMAP_SCANLINE_UNIT) {
			case 8:
				glyphUnit = ScanlineUnitFormat.ScanlineUnit8;
				break;
			case 16:
				glyphUnit = ScanlineUnitFormat.ScanlineUnit16;
				break;
			case 32:
				glyphUnit = ScanlineUnitFormat.ScanlineUnit32;
				break;
			case 64:
				glyphUnit = ScanlineUnitFormat.ScanlineUnit64;
				break;
			default:
				throw new RuntimeException("Illegal value for ServerImageFormats.BITMAP_SCANLINE_UNIT(): " + ServerImageFormats.BITMAP_SCANLINE_UNIT);
		}
		return glyphUnit;
	}

	/**
	 * Bit positions used by getBitmapFormat: byte order in bit 0, bit order in bit 1, image
	 * rectangle from bit 2, pad from bit 8, unit from bit 12.
	 */
	private final static int BYTE_ORDER_OFFSET = 0;
	private final static int BIT_ORDER_OFFSET = 1;
	private final static int IMAGE_RECT_OFFSET = 2;
	private final static int SCANLINE_PAD_OFFSET = 8;
	private final static int SCANLINE_UNIT_OFFSET = 12;

	/**
	 * Attributes that are set in this format.
	 */
	private final Set<BitmapFormatMask> mask;
	private final Order byteOrder;
	private final Order bitOrder;
	private final ImageRect imageRect;
	private final ScanlinePadFormat scanlinePad;
	private final ScanlineUnitFormat scanlineUnit;
	/**
	 * Package-private, so formats are made through the builder or fontDefaultFormat; a field whose
	 * flag is absent may be null.
	 */
	BitmapFormat(Set<BitmapFormatMask> mask, Order byteOrder, Order bitOrder, ImageRect imageRect, ScanlinePadFormat scanlinePad, ScanlineUnitFormat scanlineUnit) {
		this.mask = Enumerations.copyOf(mask,BitmapFormatMask.class);
		this.bitOrder = bitOrder;
		this.byteOrder = byteOrder;
		this.scanlineUnit = scanlineUnit;
		this.scanlinePad = scanlinePad;
		this.imageRect = imageRect;
	}
	
	public Order getBitOrder() {
		return bitOrder;
	}

	public Order getByteOrder() {
		return byteOrder;
	}

	public ImageRect getImageRect() {
		return imageRect;
	}

	public ScanlinePadFormat getScanlinePad() {
		return scanlinePad;
	}

	public ScanlineUnitFormat getScanlineUnit() {
		return scanlineUnit;
	}
	
	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		BitmapFormat that = (BitmapFormat) obj;
		// Enums are compared by identity and the attribute set by value, so formats differing only
		// in an unflagged field are still unequal.
		return bitOrder == that.bitOrder
		&& byteOrder == that.byteOrder
		&& imageRect == that.imageRect
		&& (mask != null? mask.equals(that.mask) : that.mask == null)
		&& scanlinePad == that.scanlinePad
		&& scanlineUnit == that.scanlineUnit;
	}
	
	@Override
	public int hashCode() {
		// Uses the same six fields as equals, so equal formats hash alike.
		int result = mask != null? mask.hashCode() : 0;
		result = 31*result + (bitOrder != null? bitOrder.hashCode() : 0);
		result = 31*result + (byteOrder != null? byteOrder.hashCode() : 0);
		result = 31*result + (scanlineUnit != null? scanlineUnit.hashCode() : 0);
		result = 31*result + (scanlinePad != null? scanlinePad.hashCode() : 0);
		result = 31*result + (imageRect != null? imageRect.hashCode() : 0);
		return result;
	}
	
	/**
	 * Converts the selected bitmap format to an integer representation.
	 * @return the integer representation of the selected bitmap format.
	 */
	public int getBitmapFormat() {
		// For example, with only ImageRectangle and ScanlinePad flagged, ImageRectMaxWidth
		// (ordinal 1) adds 1<<2 = 4 and ScanlinePad32 (ordinal 2) adds 2<<8 = 512, giving 516;
		// unflagged fields add nothing.
		int result = 0;
		if (mask.contains(BitmapFormatMask.ByteOrder)){
			result |= byteOrder.ordinal()<<BYTE_ORDER_OFFSET;
		}
		if(mask.contains(BitmapFormatMask.BitOrder)) {
			result |= bitOrder.ordinal()<<BIT_ORDER_OFFSET;
		}
		if(mask.contains(BitmapFormatMask.ImageRectangle)){
			result |= imageRect.ordinal()<<IMAGE_RECT_OFFSET;
		}
		if(mask.contains(BitmapFormatMask.ScanlinePad)){
			result |= scanlinePad.ordinal()<<SCANLINE_PAD_OFFSET;
		}
		if(mask.contains(BitmapFormatMask.ScanlineUnit)){
			result |= scanlineUnit.ordinal()<<SCANLINE_UNIT_OFFSET;
		}
		return result;
	}

	/**
	 * Converts the mask containing the selected attributes of the bitmap format to 
	 * an integer.
	 * @return the integer corresponding to the manner in which the bitmap format's mask
	 * 			was set.
	 */
	public int getBitmapFormatMask(){
		// The bit layout comes from Mask, not from the offsets above.
		return new Mask(mask).get();
	}
}
