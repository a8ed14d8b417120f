/*
 * Blends colours using a separate alpha value for each colour channel, read from a mask image. For
 * each pixel, getAlphaComponents reads the mask pixel at the same coordinates into maskColors.
 * updateDestColors then blends each RGB channel with that channel of the mask as its source alpha.
 * The alpha channel is written only when the destination has one.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.componentalpha;

import com.meldavex.rx.xserver.extensions.render.pictops.factorcalc.IFactorCalc;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.BaseCompositeContext;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import org.jetbrains.annotations.NotNull;

public class CACompositeContext extends BaseCompositeContext {
	private final BufferedImage maskImage;

	/**
	 * A sample buffer of the mask's transfer type. Every pixel read reuses it.
	 */
	private final Object maskSamples;

	@NotNull
	private final int[] maskColors;


	public CACompositeContext(final ColorModel srcColorModel,
	                          final ColorModel dstColorModel,
	                          final RenderingHints hints,
	                          final IFactorCalc factorCalc,
	                          final BufferedImage componentAlphaImage) {
		super(srcColorModel, dstColorModel, factorCalc);

		maskImage = componentAlphaImage;
		maskSamples = getSampleArrayOfTransferType(maskImage.getColorModel());
		maskColors = new int[4];
	}

	@Override
	protected void getAlphaComponents(int x, int y) {
		maskImage.getRaster().getDataElements(x, y, maskSamples);
		maskImage.getColorModel().getComponents(maskSamples, maskColors, 0);
	}

	@Override
	protected void updateDestColors() {
		assert factorCalc != null;
		// A destination without alpha counts as fully opaque, 255.
		final int dstAlpha = dstColorModel.hasAlpha() ? dstColors[3] : 255;

		for (int i = 0; i < 3; i++) {
			// Each channel takes its own mask value as alpha. For example, a mask red of 128
			// weights only the red channel with 128.
			final int srcAlpha = maskColors[i];
			float factorA = factorCalc.getFactorA(srcAlpha, dstAlpha);
			float factorB = factorCalc.getFactorB(srcAlpha, dstAlpha);
			// Clamped at 255. The int cast drops any fractional part.
			dstColors[i] = Math.min(255, (int) (srcColors[i] * factorA + dstColors[i] * factorB));
		}

		if (dstColorModel.hasAlpha()) {
			// A mask without alpha gives 255 here. The blended alpha uses this mask value as the
			// source term, not the source colour's alpha.
			final int srcAlpha = maskImage.getColorModel().hasAlpha() ? maskColors[3] : 255;
			float factorA = factorCalc.getFactorA(srcAlpha, dstAlpha);
			float factorB = factorCalc.getFactorB(srcAlpha, dstAlpha);
			dstColors[3] = Math.min(255, (int) (srcAlpha * factorA + dstAlpha * factorB));
		}
	}
}
