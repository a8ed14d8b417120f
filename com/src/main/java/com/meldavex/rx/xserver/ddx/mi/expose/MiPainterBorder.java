/*
 * Paints a window's border region with the border pixel or the border pixmap, and skips windows
 * that have no border.
 */
package com.meldavex.rx.xserver.ddx.mi.expose;

import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;

import org.jetbrains.annotations.NotNull;

public class MiPainterBorder extends MiPainterBase
{
	MiPainterBorder(@NotNull final Window pWin, Region pRegion)
	{
		super(pWin, pRegion);
	}

	@Override
	protected boolean canSkipPainting()
	{
		return super.canSkipPainting() || !paintWindow.hasBorder();
	}

	@Override
	protected void configureGC(@NotNull final GC gc)
	{
		if (paintWindow.isBorderIsPixel())
		{
			setSolidFill(gc, paintWindow.getBorder().getPixel());
		} else
		{
			setTiledFill(gc, paintWindow.getBorder().getPixmap());
		}
		// The temporary clip limits the fill to the window's border size region.
		gc.setTemporaryWindowClip(paintWindow.getBorderSize());
	}
}
