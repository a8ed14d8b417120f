/*
 * Paints areas of a window background. It skips windows whose background is none, and otherwise
 * chooses a solid fill or a tiled fill from the background state.
 */
package com.meldavex.rx.xserver.ddx.mi.expose;

import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;

import org.jetbrains.annotations.NotNull;

public class MiPainterBackground extends MiPainterBase
{
	public MiPainterBackground(@NotNull final Window pWin, Region pRegion)
	{
		super(pWin, pRegion);
	}

	private boolean isRootTransparent()
	{
		if (backgroundWindow.isRoot())
		{
			final XSessionElement sessionElement = backgroundWindow.getServer().getSettings();
			// The root counts as transparent only when the settings enable neither single window
			// mode nor showing the root window.
			return !sessionElement.isSingleWindowMode() && !sessionElement.isShowRootWindow();
		}
		return false;
	}

	@Override
	protected boolean canSkipPainting()
	{
		return super.canSkipPainting() || backgroundWindow.isBackgroundNone();
	}

	@Override
	protected void configureGC(GC gc)
	{
		// For a transparent root no fill is set, so the scratch GC keeps its own settings. Any
		// background state other than pixel or pixmap throws.
		if (!isRootTransparent())
		{
			switch (backgroundWindow.getBackgroundState())
			{
				case PIXEL:
					setSolidFill(gc, backgroundWindow.getBackground().getPixel());
					break;
				case PIXMAP:
					setTiledFill(gc, backgroundWindow.getBackground().getPixmap());
					break;
				default:
					throw new IllegalStateException("Not a drawable background type: " + backgroundWindow.getBackgroundState().ordinal());
			}
		}
	}
}
