package com.meldavex.rx.xserver.extensions.render.structures;

import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.visual.PixelChannel;
import com.meldavex.rx.xserver.dix.visual.PixelSpec;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.PictFormInfoIndexed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-channel bit counts start at zero and are only ever raised through Math.max.
 */
public class MaskAccumulator { // Grouping of 4 integers


	protected int redBits;
	protected int greenBits;
	protected int blueBits;
	protected int alphaBits;

	/**
	 * This class will figure out what the best pixmap format needs to be for rendering operations
	 *
	 * For each channel it keeps the largest bit count found in the source, the mask (if any)
	 * and the destination, so that no data is lost when rendering between them.
	 *
	 * Use getFormat method to get a format spec object that represents the computed format.
	 */
	public MaskAccumulator(
		@NotNull IPicture pSrc,                 // Input source picture ptr
		@Nullable IPictFormInfo pMaskFormat,    // Input mask format
		IPictFormInfo pMaskAlphaFormat,         // Input mask alpha format
		boolean isMaskFilter,                   // Input flag if the mask is a filter
		@NotNull Picture pDst) {                // Input dest picture
		redBits = 0;
		greenBits = 0;
		blueBits = 0;
		alphaBits = 0;

		/* compute format of temporary image */
		if (pSrc instanceof Picture) {
			// A Picture may carry an alpha map, whose alpha size then stands in for the picture's
			// own alpha; other IPicture types contribute only their format.
			setMax((Picture) pSrc);
		} else {
			setMax(pSrc.getPictFormat(), null);
		}
		setMaxAlphaIfFilter(pSrc.isFilter());

		// Without a mask, only source and destination decide the result, and the mask alpha format
		// and filter flag are ignored.
		if (pMaskFormat != null) {
			setMax(pMaskFormat, pMaskAlphaFormat);
			setMaxAlphaIfFilter(isMaskFilter);
		}

		// Order of the steps does not change the result, since each one only takes a maximum.
		setMax(pDst);
	}

	/**
	 * Takes the mask format, mask alpha map format and filter flag from the given mask picture
	 */
	public MaskAccumulator(@NotNull IPicture pSrc, @Nullable IPicture pMask, @NotNull Picture pDst) {
		// The cast assumes that any mask with an alpha map is a Picture.
		this(
			pSrc,
			pMask != null ? pMask.getPictFormat() : null,
			pMask != null && pMask.hasAlphaMap() ? ((Picture) pMask).getAlphaMap().getPictFormat() : null,
			pMask != null && pMask.isFilter(),
			pDst);
	}


	@NotNull
	public PixelSpec getFormat() {
		// Only channel sizes are kept; every channel gets offset 0.
		PixelChannel red = new PixelChannel(redBits, 0);
		PixelChannel green = new PixelChannel(greenBits, 0);
		PixelChannel blue = new PixelChannel(blueBits, 0);
		PixelChannel alpha = new PixelChannel(alphaBits, 0);
		return new PixelSpec(0, alpha, red, green, blue);
	}

	private void setMaxAlphaIfFilter(boolean isMaskFilter) {
		if (isMaskFilter)
			alphaBits = Math.max(alphaBits, 0xff);
	}

	/**
	 * Set the max bits value based on the input picture format info and the alpha format if present
	 */
	protected final void setMax(@NotNull Picture picture) {
		setMax(picture.getPictFormat(), picture.hasAlphaMap() ? picture.getAlphaMap().getPictFormat() : null);
	}

	/**
	 * Set the max bits value based on the input picture format info and the alpha format if present
	 */
	private void setMax(
		@NotNull IPictFormInfo pictureFormat,
		@Nullable IPictFormInfo alphaMapFormat
	) {
		// Indexed formats never contribute their own alpha; only an alpha map can add alpha bits
		// for them.
		if (pictureFormat.isIndexed()) {
			// Indexed formats take their per-channel size from the colormap's visual,
			// so every color channel gets that many bits
			int maskPerRGBBits = Mask.nBits(getBitsPerIndexedRGBValue((PictFormInfoIndexed) pictureFormat));

			redBits = Math.max(redBits, maskPerRGBBits);
			greenBits = Math.max(greenBits, maskPerRGBBits);
			blueBits = Math.max(blueBits, maskPerRGBBits);
		} else {

			redBits = Math.max(redBits, pictureFormat.getDirectFormat().getRed().getBits());
			greenBits = Math.max(greenBits, pictureFormat.getDirectFormat().getGreen().getBits());
			blueBits = Math.max(blueBits, pictureFormat.getDirectFormat().getBlue().getBits());
			// An alpha map stands in for the picture's own alpha, so direct alpha is counted only
			// when there is none.
			if (alphaMapFormat == null)
				alphaBits = Math.max(alphaBits, pictureFormat.getDirectFormat().getAlpha().getBits());
		}

		// This also runs for indexed formats, and it is the only way they raise alphaBits.
		if (alphaMapFormat != null)
			alphaBits = Math.max(alphaBits, alphaMapFormat.getDirectFormat().getAlpha().getBits());
	}

	/**
	 * Overridable source of the colormap visual's bits per RGB value.
	 */
	protected int getBitsPerIndexedRGBValue(PictFormInfoIndexed pictureFormat) {
		return pictureFormat.getColormap().getVisual().getBitsPerRGBValue();
	}
}
