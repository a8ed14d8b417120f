/*
 * Classifies a pixel layout into one of a few named picture formats, using OTHER whenever no
 * listed pattern matches, and gives each format a fixed velocityOptimized flag.
 */
package com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo;

import com.meldavex.rx.xserver.dix.visual.PixelSpec;

import org.jetbrains.annotations.NotNull;

public enum PictFormat {
	A1(false), A4(false), A8(true), R8G8B8(true), A8R8G8B8(true),
    B8G8R8(true), OTHER(false);

    /**
     * Set once per constant: true for A8, R8G8B8, A8R8G8B8 and B8G8R8, and false for A1, A4 and
     * OTHER.
     */
    private final boolean velocityOptimized;

	PictFormat(boolean velocityOptimized) {
		this.velocityOptimized = velocityOptimized;
	}

	@NotNull
    public static PictFormat getPictFormat(@NotNull PixelSpec directFormat) {
        // Alpha-only layouts are matched only on the alpha channel's getBits value (1, 15 or 255);
        // any other value falls through to OTHER.
        if (directFormat.isAlphaOnly()) {
			if (directFormat.getAlpha().getBits() == 1) return A1;
			else if (directFormat.getAlpha().getBits() == 15) return A4;
			else if (directFormat.getAlpha().getBits() == 255) return A8;
		} else if (directFormat.isAlpha()) {
			// With alpha, only the shift pattern 24/16/8/0 for alpha, red, green and blue is
			// recognised.
			if (directFormat.getAlpha().getShift() == 24 &&
					directFormat.getRed().getShift() == 16 &&
					directFormat.getGreen().getShift() == 8 &&
					directFormat.getBlue().getShift() == 0)
				return A8R8G8B8;
		} else { // !isAlpha
			// Without alpha, red at shift 16 and blue at shift 0 give R8G8B8, and the mirrored
			// shifts give B8G8R8.
			if (directFormat.getRed().getShift() == 16 &&
                    directFormat.getGreen().getShift() == 8 &&
                    directFormat.getBlue().getShift() == 0) return R8G8B8;
			else if (directFormat.getRed().getShift() == 0 &&
                    directFormat.getGreen().getShift() == 8 &&
                    directFormat.getBlue().getShift() == 16) return B8G8R8;
		}
		return OTHER;
	}	

	public boolean isVelocityOptimized() {
		return velocityOptimized;
	}

}
