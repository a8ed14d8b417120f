/*
 * Checks and applies the GC value list of CreateGC and ChangeGC in two passes. validate reads the
 * mask, checks each named enum value, flag and dash length, and looks up the tile, stipple, clip
 * mask and font, keeping the looked-up objects in fields. changeGC then copies each named value
 * onto a GC. validate must therefore run first and succeed, because changeGC reads those fields
 * and indexes the enums without checking again.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawGC_ATTRIBUTES;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.gc.ArcMode;
import com.meldavex.rx.xserver.dix.gc.CapStyle;
import com.meldavex.rx.xserver.dix.gc.FillRule;
import com.meldavex.rx.xserver.dix.gc.FillStyle;
import com.meldavex.rx.xserver.dix.gc.GCRop;
import com.meldavex.rx.xserver.dix.gc.JoinStyle;
import com.meldavex.rx.xserver.dix.gc.LineStyle;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The value list of CreateGC and ChangeGC. validate checks every value the mask names against
 * the GC's screen and depth and resolves the pixmaps and the font; changeGC then applies them
 * in bit order, so a bad value list changes nothing.
 */
public class GC_ATTRIBUTES extends BaseDataForRequest {
	/**
	 * Mask bits in protocol order, one per GC component; changeGC tests them lowest first.
	 */
	private static final int GCFunction = 0x1;
	private static final int GCPlaneMask = 0x2;
	private static final int GCForeground = 0x4;
	private static final int GCBackground = 0x8;
	private static final int GCLineWidth = 0x10;
	private static final int GCLineStyle = 0x20;
	private static final int GCCapStyle = 0x40;
	private static final int GCJoinStyle = 0x80;
	private static final int GCFillStyle = 0x100;
	private static final int GCFillRule = 0x200;
	private static final int GCTile = 0x400;
	private static final int GCStipple = 0x800;
	private static final int GCTileStipXOrigin = 0x1000;
	private static final int GCTileStipYOrigin = 0x2000;
	private static final int GCFont = 0x4000;
	private static final int GCSubwindowMode = 0x8000;
	private static final int GCGraphicsExposures = 0x10000;
	private static final int GCClipXOrigin = 0x20000;
	private static final int GCClipYOrigin = 0x40000;
	private static final int GCClipMask = 0x80000;
	private static final int GCDashOffset = 0x100000;
	private static final int GCDashList = 0x200000;
	private static final int GCArcMode = 0x400000;
	/**
	 * All 23 defined bits, 0x1 through 0x400000; any higher bit in the mask is BadValue.
	 */
	private static final int ALL_BITS = 0x7FFFFF;

	@NotNull
	private final RawGC_ATTRIBUTES raw;
	private final int mask;

	/**
	 * Set only by validate, and only for the components the mask names; they stay null otherwise.
	 */
	@Nullable
	private Pixmap tile;
	@Nullable
	private Pixmap stipple;
	@Nullable
	private Font font;
	@Nullable
	private Pixmap clipMask;


	public GC_ATTRIBUTES(final Request r, @NotNull final RawGC_ATTRIBUTES raw) {
		super(r);
		this.raw = raw;
		this.mask = raw.valueMask;
	}


	private boolean has(final int bit) {
		return (mask & bit) != 0;
	}


	/**
	 * A raw value is accepted only as a valid ordinal of the enum: for an enum of three constants,
	 * 0 to 2 pass and 3 or -1 is BadValue. This keeps the values()[...] indexing in changeGC
	 * within bounds.
	 */
	private static <T extends Enum<T>> void checkEnum(final Class<T> type, final int value) throws ErrorException {
		if (value < 0 || value >= type.getEnumConstants().length) {
			throw new ErrorException("Invalid " + type.getSimpleName() + " value", ErrorCode.BadValue, value);
		}
	}


	/**
	 * Three checks in order: the top three bits of the id must be clear (BadPixmap), the pixmap
	 * must exist (BadPixmap), and it must be on the GC's screen, compared by screen number, with
	 * the required depth (BadMatch).
	 */
	@NotNull
	private Pixmap lookupPixmap(final int xid, @NotNull final IScreen screen, final int depth) throws ErrorException {
		Base29BitData.validate29BitValue(xid, "Top three bits of this value must be zero", ErrorCode.BadPixmap);
		final Pixmap pixmap = request.getClient().lookupPixmap(new com.meldavex.rx.xserver.dix.structures.PixmapID(xid));
		if (pixmap == null) {
			throw new ErrorException("Pixmap does not exist", ErrorCode.BadPixmap, xid);
		}
		if (pixmap.getScreen().getMyNum() != screen.getMyNum() || pixmap.getDepth() != depth) {
			throw new ErrorException("Pixmap has the wrong screen or depth", ErrorCode.BadMatch, xid);
		}
		return pixmap;
	}


	public void validate(@NotNull final IScreen screen, final int depth) throws ErrorException {
		// The mask is checked before any value, so an undefined bit is reported even when every
		// named value is good.
		if ((mask & ~ALL_BITS) != 0) {
			throw new ErrorException("Invalid GC value mask", ErrorCode.BadValue, mask);
		}
		// The checks run in a fixed order and the first failure ends validate, so when several
		// values are bad only the first is reported.
		if (has(GCFunction)) checkEnum(GCRop.class, raw.function);
		if (has(GCLineStyle)) checkEnum(LineStyle.class, raw.lineStyle);
		if (has(GCCapStyle)) checkEnum(CapStyle.class, raw.capStyle);
		if (has(GCJoinStyle)) checkEnum(JoinStyle.class, raw.joinStyle);
		if (has(GCFillStyle)) checkEnum(FillStyle.class, raw.fillStyle);
		if (has(GCFillRule)) checkEnum(FillRule.class, raw.fillRule);
		if (has(GCSubwindowMode)) checkEnum(SubwindowMode.class, raw.subwindowMode);
		if (has(GCArcMode)) checkEnum(ArcMode.class, raw.arcMode);
		// Graphics-exposures is a boolean on the wire, so only 0 and 1 pass.
		if (has(GCGraphicsExposures) && raw.graphicsExposures != 0 && raw.graphicsExposures != 1) {
			throw new ErrorException("Invalid graphics-exposures value", ErrorCode.BadValue, raw.graphicsExposures);
		}
		// Only the single dashes value is checked, and zero is the one value rejected.
		if (has(GCDashList) && raw.dashes == 0) {
			throw new ErrorException("A dash length must not be zero", ErrorCode.BadValue, raw.dashes);
		}
		// The tile has the GC's depth; the stipple and the clip mask are bitmaps.
		if (has(GCTile)) tile = lookupPixmap(raw.tile.xid, screen, depth);
		// Depth 1 is required whatever the GC's depth, so a stipple of depth 8 is BadMatch even on
		// a depth-8 GC.
		if (has(GCStipple)) stipple = lookupPixmap(raw.stipple.xid, screen, 1);
		if (has(GCFont)) {
			// The font id gets the same top-three-bits check as a FONT value, and a missing font
			// is BadFont.
			Base29BitData.validate29BitValue(raw.font.xid, "Top three bits of this value must be zero", ErrorCode.BadFont);
			font = request.getClient().lookupFont(new com.meldavex.rx.xserver.dix.structures.FontID(raw.font.xid));
			if (font == null) {
				throw new ErrorException("Font does not exist", ErrorCode.BadFont, raw.font.xid);
			}
		}
		if (has(GCClipMask)) {
			// None removes the clip mask.
			clipMask = raw.clipMask.xid == 0 ? null : lookupPixmap(raw.clipMask.xid, screen, 1);
		}
	}


	/**
	 * Assumes validate ran on this object and succeeded: the pixmap and font fields come from it,
	 * and the enum indexing relies on its range checks. Components are applied in mask-bit order,
	 * and components the mask does not name are left as they were.
	 */
	public void changeGC(@NotNull final GC pGC) {
		if (has(GCFunction)) pGC.changeFunction(GCRop.values()[raw.function]);
		if (has(GCPlaneMask)) pGC.changePlaneMask(raw.planeMask);
		if (has(GCForeground)) pGC.changeForeground(raw.foreground);
		if (has(GCBackground)) pGC.changeBackground(raw.background);
		if (has(GCLineWidth)) pGC.changeLineWidth(raw.lineWidth);
		if (has(GCLineStyle)) pGC.changeLineStyle(LineStyle.values()[raw.lineStyle]);
		if (has(GCCapStyle)) pGC.changeCapStyle(CapStyle.values()[raw.capStyle]);
		if (has(GCJoinStyle)) pGC.changeJoinStyle(JoinStyle.values()[raw.joinStyle]);
		if (has(GCFillStyle)) pGC.changeFillStyle(FillStyle.values()[raw.fillStyle]);
		if (has(GCFillRule)) pGC.changeFillRule(FillRule.values()[raw.fillRule]);
		if (has(GCTile)) pGC.changeTile(tile);
		if (has(GCStipple)) pGC.changeStipple(stipple);
		if (has(GCTileStipXOrigin)) pGC.changeTileStippleXOrigin(raw.tileStippleXOrigin);
		if (has(GCTileStipYOrigin)) pGC.changeTileStippleYOrigin(raw.tileStippleYOrigin);
		if (has(GCFont)) pGC.changeFont(font);
		if (has(GCSubwindowMode)) pGC.changeSubwindowMode(SubwindowMode.values()[raw.subwindowMode]);
		// Any nonzero value turns exposures on; validate has already limited it to 0 or 1.
		if (has(GCGraphicsExposures)) pGC.changeGraphicsExposures(raw.graphicsExposures != 0);
		if (has(GCClipXOrigin)) pGC.changeClipXOrigin(raw.clipXOrigin);
		if (has(GCClipYOrigin)) pGC.changeClipYOrigin(raw.clipYOrigin);
		// clipMask is null when None was given, and passing null is how the clip mask is removed.
		if (has(GCClipMask)) pGC.changeClipMask((Object) clipMask);
		if (has(GCDashOffset)) pGC.changeDashOffset(raw.dashOffset);
		if (has(GCDashList)) pGC.changeDashes(raw.dashes);
		if (has(GCArcMode)) pGC.changeArcMode(ArcMode.values()[raw.arcMode]);
	}
}
