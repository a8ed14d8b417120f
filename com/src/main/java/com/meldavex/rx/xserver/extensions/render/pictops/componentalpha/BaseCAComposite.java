/*
 * A composite that pairs a factor calculator with a component-alpha mask picture. The constructor
 * fetches the mask picture's drawable as a BufferedImage, in the colour model given by the
 * picture's format. Each createContext call passes that image and the factor calculator to a new
 * CACompositeContext, which does the per-pixel blending.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.componentalpha;

import com.meldavex.rx.xserver.extensions.render.pictops.factorcalc.IFactorCalc;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.BaseComposite;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseCAComposite extends BaseComposite {
	@NotNull
	private final Picture componentAlphaPicture;
	@Nullable
	private final BufferedImage componentAlphaImage;


	public BaseCAComposite(IFactorCalc factorCalc, @NotNull Picture componentAlphaPicture) {
		super(factorCalc);
		this.componentAlphaPicture = componentAlphaPicture;
		final ColorModel colorModel = componentAlphaPicture.getPictFormat().getColorModel(true);
		// The image is fetched once, here, and every context this composite creates shares it.
		componentAlphaImage = componentAlphaPicture.getDrawable().getDDXDrawable().getBufferedImage(colorModel);
	}

	@NotNull
	public Picture getComponentAlphaPicture() {
		return componentAlphaPicture;
	}

	@Nullable
	public BufferedImage getComponentAlphaImage() {
		return componentAlphaImage;
	}

	@NotNull
	@Override
	public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints) {
		// A new context is built on each call, so contexts share only the image and the factor
		// calculator.
		return new CACompositeContext(srcColorModel, dstColorModel, hints, factorCalc, componentAlphaImage);
	}
}
