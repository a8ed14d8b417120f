/*
 * Defines a font scaler as four pluggable strategies plus two scaling entry points. The strategies
 * are the source finder, the metrics scaler, the glyph scaler and the property scaler. They are
 * installed through the setters before scaling. Subclasses implement scaleFont to choose and open
 * a source and scaleThisFont to build the scaled font from the strategies' results.
 */
package com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled;

import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapSources;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;
import com.meldavex.rx.xserver.dix.structures.FontID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractFontScaler
{
	protected IBestToScale findBest;
	protected IMetricsScaler metricsScaler;
	protected IGlyphScaler glyphScaler;
	protected IPropertyScaler propertyScaler;

	public void setBestToScale(IBestToScale aBestToScale)
	{
		findBest = aBestToScale;
	}

	public void setMetricsScaler(IMetricsScaler aMetricsScaler)
	{
		metricsScaler = aMetricsScaler;
	}

	public void setGlyphScaler(IGlyphScaler aGlyphScaler)
	{
		glyphScaler = aGlyphScaler;
	}

	public void setPropertyScaler(IPropertyScaler aPropertyScaler)
	{
		propertyScaler = aPropertyScaler;
	}

	/**
	 * Returns null when no font can be produced. The implementation shown returns null if any of
	 * the four strategies is unset, or if search or scaling fails.
	 */
	@Nullable
	public abstract Font scaleFont(BitmapFormat aBitmapFormat, BitmapSources bitmapSources, @NotNull FontID aFontID);

	@Nullable
	public abstract Font scaleThisFont(Font sourceFont, FontName sourceFontName, FontID fontID,
			FontScalable vals, double xFactor, double yFactor, double xDirection, double yDirection) throws Exception;
}
