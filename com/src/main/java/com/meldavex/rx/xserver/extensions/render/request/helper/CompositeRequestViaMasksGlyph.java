package com.meldavex.rx.xserver.extensions.render.request.helper;

import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.gc.GCRop;
import com.meldavex.rx.xserver.dix.gc.ValidationAttributes;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.visual.PixelChannel;
import com.meldavex.rx.xserver.dix.visual.PixelSpec;
import com.meldavex.rx.xserver.extensions.render.request.compositeop.CompositeUtil;
import com.meldavex.rx.xserver.extensions.render.structures.Glyph;
import com.meldavex.rx.xserver.extensions.render.structures.GlyphItem;
import com.meldavex.rx.xserver.extensions.render.structures.PictFormatID;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.PictureID;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.PictFormInfoBase;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.PictFormInfoDirect;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Specialized class for composite requests performed via glyph.
 */
public class CompositeRequestViaMasksGlyph extends CompositeRequestViaMasks
{
	@NotNull
	private final CompositeEditGlyph glyphEditor;

	public CompositeRequestViaMasksGlyph(@NotNull CompositeEditGlyph glyphEditor) {
		super(glyphEditor);
		this.glyphEditor = glyphEditor;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		CompositeRequestViaMasksGlyph that = (CompositeRequestViaMasksGlyph) o;

		return glyphEditor.equals(that.glyphEditor);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + glyphEditor.hashCode();
		return result;
	}

	@Override
	protected boolean isEmptyRequest() {
		return glyphEditor.getVCommands().isEmpty();
	}

	/**
	 * If there's some amount of uninvolved information hanging out in the source/dest, best-alpha-format may no longer
	 * be compatible with what the glyphs want. However, we can go ahead and include some of the more accurate alpha
	 * ranges present in the glyphs and/or the mask format in order to maximize accuracy.
	 *
	 * Basically use the composite helper to look for the easiest-fit alpha format.
	 * @return best format
	 */
	@Nullable
	@Override
	protected IPictFormInfo getBestFormatForDirectComposite() {
		boolean allAlphaOnly = true;
		Integer notAllSame = 0; // Sentinel marking that the glyphs' alpha masks differ
		Integer allAlphaMask = null;
		// Only the first glyph of each item is inspected. This assumes every item has at least one
		// glyph and that an item's glyphs share a format.
		for (GlyphItem glyphItem : glyphEditor.getVCommands())
		{
			Glyph glyph = glyphItem.glyphs[0];
			if (!glyph.getFormat().isAlphaOnly())
			{
				// Right now, we're not handling the case where we can use the glyph mask as a color source because it's mixed kind
				allAlphaOnly = false;
				break;
			}
			else if (allAlphaMask == null)
			{
				// Memoize the bit mask itself until we know for sure all the masks are the same.
				allAlphaMask = glyph.getFormat().getDirectFormat().getAlpha().getBits();
			}
			else if (allAlphaMask != glyph.getFormat().getDirectFormat().getAlpha().getBits())
			{
				allAlphaMask = notAllSame; // not same; force it.
				break;
			}
		}

		IPictFormInfo result;
		// A null mask means there were no commands. A common alpha mask whose value equals the
		// sentinel is handled as if the masks differed.
		if (allAlphaOnly && allAlphaMask != null && !allAlphaMask.equals(notAllSame))
		{
			// The format used for comparison is an alpha-only format built from the glyphs' common alpha mask.
			PixelSpec commonAlphaFormat = new PixelSpec(Integer.bitCount(allAlphaMask), new PixelChannel(allAlphaMask, 0), PixelChannel.EMPTY, PixelChannel.EMPTY, PixelChannel.EMPTY);
			IPictFormInfo commonPictFormat = new PictFormInfoDirect(new PictFormatID(0), commonAlphaFormat);

			IPictFormInfo bestMaskFormat = CompositeUtil.getBestFormat(editor.getVSrc(), commonPictFormat, null, false, editor.getVDst());

			// To be safe, check for alpha forward-compatibility
			if (bestMaskFormat.getDirectFormat().getAlpha().isCompatible(commonAlphaFormat.getAlpha()))
			{
				result = bestMaskFormat;
			}
			else
			{
				// The vdst format is not suitable for the glyphs.
				result = null;
			}
		}
		else
		{
			// A null result is passed on to getMask as the format.
			result = null;
		}
		return result;
	}

	/**
	 * Implementation: Overrides default, using the best intermediate format that is still compatible with the
	 * glyphmask alpha formats.
	 * @return the format of the intermediate composite
	 */
	@NotNull
	@Override
	protected IPictFormInfo getBestFormatForIndirectComposite() {
		assert editor.vMaskFormat != null;

		IPictFormInfo result;
		// A color mask format is kept as-is.
		if (!editor.vMaskFormat.isAlphaOnly())
		{
			// If the mask format is color, use it as the intermediate.
			result = editor.vMaskFormat;
		}
		else
		{
			IPictFormInfo bestMaskFormat = CompositeUtil.getBestFormat(editor.getVSrc(), editor.vMaskFormat, null, false, editor.getVDst());
			if (!bestMaskFormat.getDirectFormat().getAlpha().isCompatible(editor.vMaskFormat.getDirectFormat().getAlpha()))
			{
				// The intersection of the vmask and vdst would lose precision; To be safe, just go ahead and composite
				// these with the requested target.
				result = editor.vMaskFormat;
			}
			else if (bestMaskFormat.isAlphaOnly())
			{
				// There's no sense in having the mask contain stuff that won't be used by the source or destination.
				result = bestMaskFormat;
			}
			else
			{
				boolean allAlphaOnly = true;
				for (GlyphItem glyphItem : glyphEditor.getVCommands())
				{
					Glyph glyph = glyphItem.glyphs[0];
					if (!glyph.getFormat().isAlphaOnly())
					{
						allAlphaOnly = false;
						break;
					}
				}

				if (allAlphaOnly)
				{
					// All of the glyphmasks are alpha-only formats, none of their color is used elsewhere,
					// so selecting bestFormat is sufficient here
					result = bestMaskFormat;
				}
				else
				{
					// Not all of the glyphmasks are alpha-only formats.
					// Although bestFormat is compatible with their alphas, our scratch won't be if we select bestFormat
					// So use the requested mask format instead.
					result = editor.vMaskFormat;
				}
			}
		}
		return result;
	}

	@Override
	protected int getInitialDestX() {
		// This requires at least one command, because get(0) throws on an empty list.
		return glyphEditor.getVCommands().get(0).offsetX;
	}

	@Override
	protected int getInitialDestY() {
		return glyphEditor.getVCommands().get(0).offsetY;
	}

	@Override
	protected void iterateMasks(int startingX, int startingY, @NotNull IMaskAction functor) {
		int x = startingX;
		int y = startingY;
		for (GlyphItem glyphItem : glyphEditor.getVCommands())
		{
			// Item offsets move the pen relative to where the previous item left it, and each
			// glyph's info offset advances the pen after that glyph. For example, item offset 10
			// followed by a glyph advance of 7 draws at 10, then 17.
			x += glyphItem.offsetX;
			y += glyphItem.offsetY;
			for (Glyph glyph : glyphItem.glyphs)
			{
				functor.processMask(x, y, glyph);
				x += glyph.getInfo().offsetX;
				y += glyph.getInfo().offsetY;
			}
		}
	}

	/**
	 * Override this to detect special cases: when the intermediate format and all the glyphs are 1-bit, the glyphs
	 * are combined by copying instead of compositing.
	 * @param extents combined glyph extents
	 * @param bestFormat the best format determined for use as the intermediate format
	 * @return the mask target
	 */
	@Nullable
	@Override
	protected Picture buildUnifiedMask(@NotNull Box extents, @NotNull IPictFormInfo bestFormat)
	{
		// The copy path is taken only when both the intermediate format and every item's first
		// glyph are 1-bit.
		if (PictFormInfoBase.isBitmap(bestFormat) && isAllBitmapGlyphs())
		{
			return buildUnifiedMaskFromBitmapGlyphs(extents);
		}
		else
		{
			return super.buildUnifiedMask(extents, bestFormat);
		}
	}


	private boolean isAllBitmapGlyphs()
	{
		boolean result = true;
		for (GlyphItem glyphItem : glyphEditor.getVCommands())
		{
			Glyph glyph = glyphItem.glyphs[0];
			if (!PictFormInfoBase.isBitmap(glyph.getFormat()))
			{
				result = false;
				break;
			}
		}
		return result;
	}

	/* Combines the 1-bit glyphs onto a bitmap with XOR copies */
	@Nullable
	private Picture buildUnifiedMaskFromBitmapGlyphs(@NotNull Box extents)
	{
		// This is a depth-1 pixmap sized to the glyph union. The Picture carries the requested
		// mask format rather than bestFormat.
		Pixmap pixmap = editor.getVDst().getDrawable().getScreen().createPixmap(extents.getWidth(), extents.getHeight(), 1, false);
		Picture tmp = new Picture(new PictureID(0), glyphEditor.vMaskFormat, pixmap);
		GC gc = pixmap.getScreen().getScratchGC(1);
		try {
			// With XOR, set bits that overlap between glyphs toggle back to zero instead of
			// accumulating.
			gc.changeFunction(GCRop.GXor);
			gc.addValidationAttribute(ValidationAttributes.ValidateCopyArea);
			// The GC is validated against the target pixmap before any copyArea call.
			gc.validateGC(pixmap);

			IMaskAction addGlyphAction = new IMaskAction() {
				public void processMask(int drawX, int drawY, @NotNull IMaskObject maskObject)
				{
					Box extents = maskObject.getMaskExtents();
					Picture maskPic = maskObject.getMask(pixmap.getScreen(), glyphEditor.getVDst().getPolyEdge(), glyphEditor.vMaskFormat);
					// Each glyph's mask is copied from its own 0,0 into pixmap space, using the
					// same placement rule as getMaskExtents.
					gc.copyArea(maskPic.getDrawable(), pixmap, 0, 0, extents.getWidth(), extents.getHeight(), drawX - extents.getX1(), drawY - extents.getY1());
					maskObject.doneWithMask(maskPic);
				}
			};
			iterateMasks(-extents.getX1(), -extents.getY1(), addGlyphAction);
		}
		finally
		{
			// The scratch GC is released even if a mask copy throws.
			gc.freeScratchGC();
		}

		return tmp;
	}
}
