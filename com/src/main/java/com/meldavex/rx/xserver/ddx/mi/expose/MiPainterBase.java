/*
 * Holds the shared steps for painting a region of a window. Subclasses decide whether to skip and
 * how to set up a scratch GC of the window's depth. This class then fills every box of the region,
 * turning each screen-coordinate box into a window-relative rectangle first.
 */
package com.meldavex.rx.xserver.ddx.mi.expose;

import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.gc.FillStyle;
import com.meldavex.rx.xserver.dix.gc.ValidationAttributes;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.screen.DrawGuarantee;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.datatypes.MultipleRectangleIterator;

import org.jetbrains.annotations.NotNull;

public abstract class MiPainterBase
{
	protected final Window paintWindow;
	protected final Region paintRegion;
	protected final Window backgroundWindow;
	protected final IScreen screen;

	MiPainterBase(@NotNull final Window pWin, Region pRegion)
	{
		paintWindow = pWin;
		paintRegion = pRegion;

		backgroundWindow = pWin.getBackgroundWindow();
		screen = pWin.getScreen();
	}

	public void doPaint()
	{
		if (!canSkipPainting())
		{
			final GC gc = screen.getScratchGC(paintWindow.getDepth());
			try {
				configureGC(gc);
				// The finally block frees the scratch GC even when configuring or filling throws.
				paintSpecifiedRegion(gc);
			} finally {gc.freeScratchGC();}
		}
	}

	protected boolean canSkipPainting()
	{
		return paintRegion.isEmpty();
	}

	protected abstract void configureGC(final GC gc);

	private void paintSpecifiedRegion(GC gc)
	{
		// With backing store, the draw guarantee is set before the fill and reset to nothing after
		// it.
		if (paintWindow.hasBackingStore())
		{
			paintWindow.getDDXWindow().drawGuarantee(gc, DrawGuarantee.GuaranteeVisBack);
		}

		gc.getValidationAttributes().add(ValidationAttributes.ValidatePolyFillRectangle);
		gc.validateGC(paintWindow);

		// The array is sized from the rectangle count, so the region must yield exactly that many
		// boxes.
		final XRectangle[] prect = new XRectangle[paintRegion.getNumRects()];
		int i = 0;
		for (final Box box : paintRegion)
		{
			prect[i++] = paintWindow.translateAbsoluteToRelative(new XRectangle(box), gc);
		}

		gc.polyFillRectangle(paintWindow, new MultipleRectangleIterator(prect));
		if (paintWindow.hasBackingStore())
		{
			paintWindow.getDDXWindow().drawGuarantee(gc, DrawGuarantee.GuaranteeNothing);
		}
	}

	protected void setSolidFill(GC gc, int pixel)
	{
		gc.changeForeground(pixel);
		gc.changeFillStyle(FillStyle.Solid);
	}

	protected void setTiledFill(GC gc, final Pixmap tilePixmap)
	{
		gc.changeTile(tilePixmap);
		gc.changeFillStyle(FillStyle.Tiled);
		// The tile origin is the background window's offset from the painted window. A background
		// window at 40 and a painted window at 50 give an origin of -10.
		gc.changeTileStippleXOrigin(backgroundWindow.getX() - paintWindow.getX());
		gc.changeTileStippleYOrigin(backgroundWindow.getY() - paintWindow.getY());
	}
}
