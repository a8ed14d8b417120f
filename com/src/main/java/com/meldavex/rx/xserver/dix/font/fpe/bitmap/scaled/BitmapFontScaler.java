/*
 * Scales a bitmap font to a requested size. scaleFont asks the configured finder for a source,
 * opens it under a temporary ID and derives a missing width. It then calls scaleThisFont and wraps
 * the result with a FontOrigin that records the source and factors. scaleThisFont runs the metrics
 * step first, because the glyph and property steps consume its metrics, multipliers and pixel
 * width. Errors are logged and yield null.
 */
package com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled;

import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.CharInfo;
import com.meldavex.rx.xserver.dix.font.FontInfo;
import com.meldavex.rx.xserver.dix.font.FontInfoBuilder;
import com.meldavex.rx.xserver.dix.font.FontOrigin;
import com.meldavex.rx.xserver.dix.font.FontProp;
import com.meldavex.rx.xserver.dix.font.entry.BitmapEntry;
import com.meldavex.rx.xserver.dix.font.fpe.FontPathElement;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapSources;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.FontFileFPE;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;
import com.meldavex.rx.xserver.dix.font.xlfd.FontXlfdReplace;
import com.meldavex.rx.xserver.dix.structures.FontID;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitmapFontScaler extends AbstractFontScaler
{
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Supplies temporary IDs for opening source fonts, starting at 36. The atomic getAndIncrement
	 * gives each open a distinct value, even across threads.
	 */
	@NotNull
	private final AtomicInteger fakeFontID = new AtomicInteger(36);

	@Override
	@Nullable
	public Font scaleFont(BitmapFormat aBitmapFormat, BitmapSources bitmapSources, @NotNull FontID aFontID)
	{
		// All four strategies must be set through the setters before this call. Otherwise nothing
		// is searched and null is returned.
		if (findBest == null || metricsScaler == null || glyphScaler == null || propertyScaler == null)
		{
			logger.error("Font scaler not properly initialized!");
			return null;
		}

		Font font = null;
		FontName sourceFontName = null;
		try
		{
			BestScaleResult scaleResult = findBest.findBestToScale();

			FontPathElement fpe = scaleResult.getBestFPE();
			// BestScale leaves its font path element null when no candidate was found, so there is
			// no source to open.
			if (fpe != null)
			{
				FontScalable bestVals = scaleResult.getBestVals();

				FontScalable vals = scaleResult.getVals();

				double xFactor = scaleResult.getBestX();
				double yFactor = scaleResult.getBestY();

				double xDirection = scaleResult.getBestXDirection();
				double yDirection = scaleResult.getBestYDirection();

				sourceFontName = scaleResult.getBestEntry().getFontName();
				// The chosen entry is cast to BitmapEntry and opened under a temporary ID, not
				// under aFontID.
				Font sourceFont = openFontToScale(fpe, (BitmapEntry) scaleResult.getBestEntry());

				// A zero width means none was requested. It is derived by truncating the source
				// width times the x factor, so a width of 60 with factor 1.5 gives 90.
				if (vals.getWidth() == 0)
				{
					vals.setWidth((int) (bestVals.getWidth() * xFactor));
				}

				Font scaledFont = scaleThisFont(sourceFont, sourceFontName, aFontID, vals, xFactor, yFactor, xDirection, yDirection);
				assert scaledFont != null;

				// Records the collection, scaled name, source file, source name and the caller's
				// ID, followed by the values and factors used.
				FontOrigin scaledOrigin = new FontOrigin(fpe.getFontCollectionId(), scaledFont.getFontName(),
						scaleResult.getBestEntry().getFileName(), sourceFont.getFontName(), aFontID);
				scaledOrigin.setScalableVals(vals);
				scaledOrigin.setXFactor(xFactor);
				scaledOrigin.setYFactor(yFactor);
				scaledOrigin.setXDirection(xDirection);
				scaledOrigin.setYDirection(yDirection);
				font = new Font(scaledFont, scaledOrigin);
			}
			else
			{
				logger.error("Failed to find suitable font to scale.");
			}
		}
		catch (Exception e)
		{
			// Any exception from the search, opening or scaling ends here. The source name is
			// added to the message only once the best entry has been read.
			logger.error("Failed to scale font" + ((sourceFontName == null) ? "!" : sourceFontName.getName()), e);
		}
		return font;
	}

	@Override
	@Nullable
	public Font scaleThisFont(@NotNull Font sourceFont, FontName sourceFontName, @NotNull FontID fontID,
			FontScalable vals, double xFactor, double yFactor, double xDirection, double yDirection) throws Exception
	{
		Font scaledFont = null;
		// The same StringBuilder is cleared with setLength(0) between the pixel matrix and the
		// point matrix.
		if (logger.isDebugEnabled())
		{
			StringBuilder out;
			logger.debug("Attempting to scale font {}", sourceFont.getFontName());
			out = new StringBuilder();
			for (double v : vals.getPixelMatrix().getVals())
			{
				out.append(v).append(", ");
			}
			logger.debug("  Pixel: {}", out);

			out.setLength(0);
			for (double v : vals.getPointMatrix().getVals())
			{
				out.append(v).append(", ");
			}
			logger.debug("  Point: {}", out);
			logger.debug("  {}", vals.getXlfdName());
			logger.debug("  X Factor: {}", xFactor);
			logger.debug("  Y Factor: {}", yFactor);
			logger.debug("  X Direction: {}", xDirection);
			logger.debug("  Y Direction: {}", yDirection);
		}
		// Only the x direction is passed to metrics scaling. The y direction is used later, in
		// property scaling.
		ScaledMetricsResult scaledMetricsResult = metricsScaler.computeScaledMetrics(sourceFont, vals, xFactor, yFactor, xDirection);

		List<CharInfo> scaledGlyphs = glyphScaler.scaleGlyphs(sourceFont, scaledMetricsResult.getMetrics(), xFactor, yFactor, vals);

		// Some scaled fonts may differ from the source font in name.
		if (sourceFontName.isParsedXLFDNameValid(vals, FontXlfdReplace.VALUE))
		{
			// The name is read after the VALUE parse that was given vals, and it becomes the
			// scaled font's name.
			String scaledName = sourceFontName.getName();

			FontProp[] scaledProperties = propertyScaler.computeScaledProperties(sourceFont, scaledName, vals,
					scaledMetricsResult.getNewWidthMultiplier(), scaledMetricsResult.getNewHeightMultiplier(),
					xDirection, yDirection, scaledMetricsResult.getMPixelWidth());

			FontInfoBuilder scaledInfoBuilder = scaledMetricsResult.getFontInfoBuilder();
			// The property count and the array are set together on the builder that came from the
			// metrics step, before it is built.
			scaledInfoBuilder.setNprops(scaledProperties.length);
			scaledInfoBuilder.setProps(scaledProperties);

			FontInfo scaledInfo = scaledInfoBuilder.build();

			// The scaled font keeps the source's bitmap format and encoding and takes the caller's
			// fontID.
			scaledFont = new Font(scaledName, fontID, scaledInfo, sourceFont.getBitmapFormat(), scaledGlyphs, null, sourceFont.getEncoding());
			if (logger.isDebugEnabled())
			{
				logger.debug("Scaled font: {}", scaledName);
				StringBuilder out = new StringBuilder();
				for (double v : vals.getPixelMatrix().getVals())
				{
					out.append(v).append(", ");
				}
				logger.debug("  Pixel: {}", out);

				out.setLength(0);
				for (double v : vals.getPointMatrix().getVals())
				{
					out.append(v).append(", ");
				}
				logger.debug("  Point: {}", out);

				logger.debug("  {}", vals.getXlfdName());
			}
		}
		else
		{
			// An invalid name leaves scaledFont null, which is then returned.
			logger.error("Failed to scale font - XLFD name is invalid: " + sourceFontName.getName());
		}
		return scaledFont;
	}

	@Nullable
	private Font openFontToScale(FontPathElement aFPE, BitmapEntry aFontEntry) throws Exception
	{
		FontID tempID = new FontID(fakeFontID.getAndIncrement());
		Font sourceFont = ((FontFileFPE) aFPE).openBitmap(aFontEntry, tempID);

		// A null from openBitmap is turned into an exception, so this method only returns a
		// non-null font.
		if (sourceFont == null)
		{
			throw new Exception("Could not open source font \"" + aFontEntry.getFontName().getName() + "\" from " + aFPE.getName());
		}

		return sourceFont;
	}
}
