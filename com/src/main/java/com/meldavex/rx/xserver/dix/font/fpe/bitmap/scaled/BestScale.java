package com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled;

import com.meldavex.rx.xserver.ddx.mi.arc.MiComputeArcs;
import com.meldavex.rx.xserver.dix.font.entry.AliasEntry;
import com.meldavex.rx.xserver.dix.font.entry.BitmapEntry;
import com.meldavex.rx.xserver.dix.font.entry.FontEntry;
import com.meldavex.rx.xserver.dix.font.entry.ScalableEntry;
import com.meldavex.rx.xserver.dix.font.fpe.FontPathElement;
import com.meldavex.rx.xserver.dix.font.fpe.IFontPathElement;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapSources;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.FontFileFPE;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScaled;
import com.meldavex.rx.xserver.dix.font.xlfd.FontXlfdReplace;
import com.meldavex.rx.xserver.dix.font.xlfd.PointSizeAttribute;

import java.util.Iterator;

import org.jetbrains.annotations.Nullable;

/**
 * Given a font name and a scalable entry, locate a font that could
 * be scaled to produce the closest match with fewest artifacts.
 */
public class BestScale implements IBestToScale
{
	/**
	 * Bit map sources to scrape.
	 */
	private final BitmapSources sources;

	/**
	 * Font path element holding the bitmaps.
	 */
	private final IFontPathElement fpe;

	/**
	 * The scalable entry to scale.
	 */
	private final ScalableEntry entry;

	/**
	 * Parsed values of the name of the scalable entry to scale.
	 */
	private final FontScalable vals;

	/**
	 * Values for a suitable scalable font.
	 */
	private FontScalable bestVals;

	/**
	 * X factor for the suitable scalable font.
	 */
	private double dxp;

	/**
	 * Y factor for the suitable scalable font.
	 */
	private double dyp;

	/**
	 * X direction for the suitable scalable font.
	 */
	private double sdxp;

	/**
	 * Y direction for the suitable scalable font.
	 */
	private double sdyp;

	/**
	 * The FPE implementation where the suitable font is located.
	 */
	@Nullable
	private FontPathElement fpep;

	/**
	 * Initialize the {@code BestScale} instance.
	 * @param aBitmapSources Bit map sources to scan.
	 * @param aFPE           The font path element implementation containing the bitmaps.
	 * @param aScalableEntry The scalable being converted to a bitmap.
	 * @param aScalableVals  The name of the scalable being converted - parsed.
	 */
	public BestScale(BitmapSources aBitmapSources, IFontPathElement aFPE, ScalableEntry aScalableEntry, FontScalable aScalableVals)
	{
		sources = aBitmapSources;
		fpe = aFPE;
		entry = aScalableEntry;
		vals = aScalableVals;

		bestVals = new FontScalable();
		dxp = dyp = sdxp = sdyp = 0.0;
		fpep = null;
	}

	/**
	 * Search the bitmap sources for the font instance best suited to be
	 * scaled to the requested size.
	 *
	 * @throws Exception if the requested size is too small
	 */
	@Override
	public BestScaleResult findBestToScale() throws Exception
	{
		double bestDx;
		double bestSdx;
		double bestDy;
		double bestSdy;
		double bestUnscaledSdx;
		double bestUnscaledSdy;
		double bestRescaleX;
		double bestUnscaledRescaleX;
		FontScaled bestScaled;
		FontScaled bestUnscaled;
		FontPathElement bestFpe;
		FontPathElement bestUnscaledFpe;
		FontEntry bitmap;
		FontPathElement bitmapFoundFpe = null;
		int aliascount;

		FontFileFPE bitmapFpe;

		bestDx = bestSdx = bestDy = bestSdy = bestUnscaledSdx = bestUnscaledSdy = bestRescaleX = bestUnscaledRescaleX = 0.0;

		bestScaled = bestUnscaled = null;
		bestFpe = bestUnscaledFpe = null;
		bitmap = null;
		// Caps alias hops at 20 so that a cycle of aliases cannot restart the search without end.
		aliascount = 20;
		bitmapFpe = null;

		double vc = this.vals.getPixelMatrix().getMatrixVerticalComponent();
		double hc = this.vals.getPixelMatrix().getMatrixHorizontalComponent();
		// A requested size below one pixel in either direction is rejected before any source is
		// searched.
		if ((vc < 1.0) || (hc < 1.0))
		{
			String msg = "Rejecting " + ((vc < 1.0) ? "vertical" : "horizontal") + " font size of \"" +
					((vc < 1.0) ? vc : hc) + "\" - too small!";
			throw new Exception(msg);
		}

		/*
		 * Find the best scaled instance, and the best unscaled instance.
		 */
		double rescaleX = 1.0;
		// A scaled candidate replaces the current best only with a higher score, or on a tied
		// score with a smaller dy amount, then a smaller dx amount. Starting at 0 with both
		// amounts at MAX_VALUE means any finite candidate scoring zero is still taken.
		int bestScore = 0;
		// Starting at -1 means any unscaled match scoring zero or more is accepted.
		int bestUnscaledScore = -1;

		double bestDxAmount = Double.MAX_VALUE;
		double bestDyAmount = Double.MAX_VALUE;

		FontName zeroName = new FontName(this.entry.getFontName().getName());
		// Parsed with its size fields replaced by zero, so the same scalable entry can be looked
		// up in other font path elements.
		zeroName.isParsedXLFDNameValid(new FontScalable(), FontXlfdReplace.ZERO);

		FontName xlfdName = new FontName(this.vals.getXlfdName());

		for (Iterator<FontFileFPE> bitmapSources = this.sources.getFileSources().iterator(); bitmapSources.hasNext(); )
		{
			bitmapFpe = bitmapSources.next();

			FontEntry zero;
			// The exact-name lookup runs only until a bitmap is found; later sources skip it.
			if (bitmap == null && this.vals.getXlfdName() != null)
			{
				bitmap = bitmapFpe.findNonScalableFontInDirectory(xlfdName);
				if (bitmap != null)
				{
					if (bitmap instanceof BitmapEntry)
					{
						// We found what we were looking for
						bitmapFoundFpe = bitmapFpe;
					}
					else if ((bitmap instanceof AliasEntry) && aliascount > 0)
					{
						// Follow the alias and restart the search with its target name
						--aliascount;
						xlfdName = bitmap.getFontName();
						bitmap = null;
						// Restarting the iterator searches every source again for the alias
						// target, including sources already scanned.
						bitmapSources = this.sources.getFileSources().iterator();
						continue;
					}
					else
					{
						bitmap = null;
					}
				}
			}

			/*
			 * If the current font path element is the same as that the scalable
			 * is defined in, we already have it.
			 */
			if (bitmapFpe == this.fpe)
			{
				zero = this.entry;  // We already have it
			}
			else
			{
				zero = bitmapFpe.findScalableFontInDirectory(zeroName);
				if (zero == null)
				{
					continue;
				}
			}

			ScalableEntry extra = (ScalableEntry) zero;

			for (FontScaled scaled : extra.getScaled())
			{
				ScaleFactors scaleFactors;
				// Instances with no bitmap cannot serve as a scaling source.
				if (scaled.getBitmap() == null)
				{
					continue;
				}
				scaleFactors = new ScaleFactors(scaled.getVals(), vals);

				if (!scaleFactors.isValid())
				{
					/* If the font cannot be scaled directly from this one */
					continue;
				}

				/*
				 * The first score balances a font's dx with dy.
				 */
				Score score = new Score();
				double dxAmount = scaleFactors.getDx();
				double dyAmount = scaleFactors.getDy();
				// dy is weighted 10 and dx 1, so vertical closeness dominates the score.
				score.score(dyAmount, 10);
				score.score(dxAmount, 1);
				if (score.getScore() > bestScore ||
						score.getScore() == bestScore && (
								(dyAmount < bestDyAmount) ||
										(MiComputeArcs.dbEquals(dyAmount, bestDyAmount) && (dxAmount < bestDxAmount))))
				{
					bestFpe = bitmapFpe;
					bestScaled = scaled;
					bestScore = score.getScore();
					bestDx = scaleFactors.getDx();
					bestDy = scaleFactors.getDy();
					bestSdx = scaleFactors.getSdx();
					bestSdy = scaleFactors.getSdy();

					bestDxAmount = dxAmount;
					bestDyAmount = dyAmount;

					bestRescaleX = scaleFactors.getRescaleX();
				}

				// Also consider if the candidate font scales correctly to the target
				if ((Math.abs(scaleFactors.getDx()) > 1e-20) && (Math.abs(scaleFactors.getDy()) > 1e-20))
				{
					// Check if the font matches by factor of the rescale factor
					if ((Math.abs(((this.vals.getPixelMatrix().getVals()[0] * scaleFactors.getRescaleX()) - scaled.getVals().getPixelMatrix().getVals()[0])) < 1.0) &&
							(Math.abs(((this.vals.getPixelMatrix().getVals()[1] * scaleFactors.getRescaleX()) - scaled.getVals().getPixelMatrix().getVals()[1])) < 1e-20) &&
							(Math.abs((this.vals.getPixelMatrix().getVals()[2] - scaled.getVals().getPixelMatrix().getVals()[2])) < 1e-20) &&
							(Math.abs((this.vals.getPixelMatrix().getVals()[3] - scaled.getVals().getPixelMatrix().getVals()[3])) < 1.0))
					{
						// The second score balances the closeness of the match in both directions
						score = new Score();
						// Ratios of requested to candidate size, weighted 10 for element 3 and 1
						// for element 0.
						score.score2((this.vals.getPixelMatrix().getVals()[3] / scaled.getVals().getPixelMatrix().getVals()[3]), 10);
						score.score2((this.vals.getPixelMatrix().getVals()[0] * scaleFactors.getRescaleX()) / scaled.getVals().getPixelMatrix().getVals()[0], 1);
						if (score.getScore() > bestUnscaledScore)
						{
							bestUnscaledFpe = bitmapFpe;
							bestUnscaled = scaled;
							bestUnscaledSdx = scaleFactors.getSdx() / scaleFactors.getDx();
							bestUnscaledSdy = scaleFactors.getSdy() / scaleFactors.getDy();
							bestUnscaledScore = score.getScore();
							bestUnscaledRescaleX = scaleFactors.getRescaleX();
						}
					}
				}
			}
		}

		FontEntry result;
		// An unscaled match always wins over a scaled one. It is used at factor 1.0, with only the
		// direction terms divided by dx and dy.
		if (bestUnscaled != null)
		{
			this.bestVals = bestUnscaled.getVals();
			this.fpep = bestUnscaledFpe;
			this.dxp = 1.0;
			this.dyp = 1.0;
			this.sdxp = bestUnscaledSdx;
			this.sdyp = bestUnscaledSdy;
			rescaleX = bestUnscaledRescaleX;
			result = bestUnscaled.getBitmap();
		}
		else if (bestScaled != null)
		{
			this.bestVals = bestScaled.getVals();
			this.fpep = bestFpe;
			this.dxp = bestDx;
			this.dyp = bestDy;
			this.sdxp = bestSdx;
			this.sdyp = bestSdy;
			rescaleX = bestRescaleX;
			result = bestScaled.getBitmap();
		}
		else
		{
			result = null;
		}

		/*
		 * If a matching bitmap was found by name and no unscaled instance
		 * fits, use that bitmap when its values can be scaled.
		 */
		if (bitmap != null)
		{
			// The bitmap found by name replaces the result only when nothing else was found, or
			// when the chosen candidate still needs a factor other than 1.0.
			if (result == null || !(MiComputeArcs.dbEquals(this.dxp, 1.0) && MiComputeArcs.dbEquals(this.dyp, 1.0)))
			{
				FontName fn = new FontName(bitmap.getFontName().getName());
				FontScalable bitmapVals = new FontScalable();
				fn.isParsedXLFDNameValid(bitmapVals, FontXlfdReplace.NONE);
				ScaleFactors scaleFactors = new ScaleFactors(bitmapVals, vals);
				if (scaleFactors.isValid())
				{
					result = bitmap;
					this.bestVals = bitmapVals;
					this.fpep = bitmapFoundFpe;
					this.dxp = scaleFactors.getDx();
					this.dyp = scaleFactors.getDy();
					this.sdxp = scaleFactors.getSdx();
					this.sdyp = scaleFactors.getSdy();
				}
				else
				{
					result = null;
				}
				// rescaleX is taken even when result becomes null; the correction below is then
				// skipped.
				rescaleX = scaleFactors.getRescaleX();
			}
		}

		/*
		 * If the font size values in the XLFD-like name of the scalable
		 * font need to be corrected, then correct the vals in place
		 * and fix up the XLFD name as well.
		 */
		if (result != null && !MiComputeArcs.dbEquals(rescaleX, 1.0))
		{
			// Mutates the caller's vals in place. For example, rescaleX 1.5 turns element 0 of 12
			// into 18. The returned result holds this same object.
			this.vals.getPixelMatrix().getVals()[0] *= rescaleX;
			this.vals.getPixelMatrix().getVals()[1] *= rescaleX;

			/*
			 * The point sizes are now invalid, so mark them
			 * defaulted.
			 */
			this.vals.getPointMatrix().setPointSizeAttribute(PointSizeAttribute.UNDEFINED);

			// Regenerates the XLFD name from the corrected values, using the sources' default
			// resolution.
			this.vals.completeXLFD(this.vals, this.sources.getDefaultResolution());
		}

		// When no candidate is found, result and fpep are both null. Callers detect this through
		// getBestFPE.
		return new BestScaleResult(result, vals, this.bestVals, this.dxp, this.dyp, this.sdxp, this.sdyp, this.fpep);
	}
}
