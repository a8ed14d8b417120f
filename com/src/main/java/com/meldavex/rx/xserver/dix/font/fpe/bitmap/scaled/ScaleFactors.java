package com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled;

import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;
import com.meldavex.rx.xserver.dix.font.xlfd.PixelSizeAttribute;
import com.meldavex.rx.xserver.dix.font.xlfd.PointSizeAttribute;

import org.jetbrains.annotations.NotNull;

/**Class for holding various scaling factors used when scaling bitmap fonts.
 *
 */

public class ScaleFactors
{
	/**
	 * dx and dy scale source pixel sizes to the target's; sdx and sdy are 1000 divided by the
	 * source components.
	 */
	private double dx;                  // Scale factors horizontally
	private double dy;                  // Scale factors vertically
	private final double sdx;                 // Backwards scale factor horizontally
	private double sdy;                 // Backwards scale factor vertically
	private double rescaleX;            // Rescale factor horizontally
	private final boolean valid;        // Whether the scaling parameters are valid

	public double getDx()
	{
		return dx;
	}

	public double getDy()
	{
		return dy;
	}

	public double getSdx()
	{
		return sdx;
	}

	public double getSdy()
	{
		return sdy;
	}

	public double getRescaleX()
	{
		return rescaleX;
	}

	public void setRescaleX(double rescaleX)
	{
		this.rescaleX = rescaleX;
	}

	public boolean isValid()
	{
		return valid;
	}

	/** Constructor - sets the various scaling factors between the source and target fonts.
	 *
	 * @param from  Source font metric values (ie, pixel/point matrices plus X and Y DPI)
	 * @param to    Target font metric values (ie, pixel/point matrices plus X and Y DPI)
	 */
	public ScaleFactors(@NotNull FontScalable from, @NotNull FontScalable to)
	{
			/*
			 * Compute x and y scale factors from the ratios of the
			 * horizontal and vertical components of the pixel matrices.
			 */
		double srcpixelset = from.getPixelMatrix().getMatrixHorizontalComponent();
		double destpixelset = to.getPixelMatrix().getMatrixHorizontalComponent();
		double srcpixel = from.getPixelMatrix().getMatrixVerticalComponent();
		double destpixel = to.getPixelMatrix().getMatrixVerticalComponent();

		// Written as !(x >= 1e-20) so that NaN also takes this branch, which x < 1e-20 would not.
		if (!(srcpixelset >= 1e-20))
		{
				/*
				 * Special case where we have a new point size and the source
				 * font has no vector; non-scalable fonts will have vectors
				 * of 0, so we don't want to set the scale factors to
				 * infinity (or NaN in this case).
				 *
				 * Forget about scaling the horizontal direction, since it's
				 * hopeless.
				 */
			sdx = 0;
			dx = 0;
		}
		else
		{
			dx = destpixelset / srcpixelset;
			// A source component of 13 gives sdx of about 76.92.
			sdx = 1000f / srcpixelset;
		}

		rescaleX = 1f;
		if (from.getWidth() > 0 && to.getWidth() > 0 && Math.abs(dx) > 1e-20)
		{
				/*
				 * Compute alternate factors to deal with width rounding
				 * errors by comparing the ratios of the widths with the
				 * ratios of the scale factors.
				 */
			double rescale = (double) to.getWidth() / from.getWidth();

				/*
				 * If the new point size or full matrix factor was specified,
				 * test to see if the ratio between them is close to the
				 * specified matrix scale factor.  If it is, then we probably
				 * dealing with non-scalable fonts with only strikes.  If it
				 * isn't, then the ratio must be between point sizes (which
				 * is frequently not the same as matrix ratio).
				 */
			if (to.getPixelMatrix().getPixelSizeAttribute() != PixelSizeAttribute.ARRAY &&
			    to.getPointMatrix().getPointSizeAttribute() != PointSizeAttribute.ARRAY)
			{
				// With dx 1.5 but widths 60 and 100, rescale is 1.667, so rescaleX becomes 1.111
				// and dx takes the width ratio.
				rescaleX = rescale / dx;
				dx = rescale;
			}
			else
			{
				double width;

				width = rescale * from.getWidth();
				// When either target size is given as a full matrix, a width gap of 10 or more
				// from the matrix scaling makes the factors invalid. The early return leaves dy
				// and sdy at 0.
				if (Math.abs(width - (dx * from.getWidth())) >= 10)
				{
					valid = false;
					return;
				}
			}
		}

		if (!(srcpixel >= 1e-20))
		{
				/* See commment in dx processing code above */
			sdy = 0;
			dy = 0;
		} else
		{
			dy = destpixel / srcpixel;
			sdy = 1000f / srcpixel;
		}
		valid = true;
	}
}
