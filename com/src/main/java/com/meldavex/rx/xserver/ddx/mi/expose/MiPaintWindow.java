package com.meldavex.rx.xserver.ddx.mi.expose;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.PaintWindow;

import org.jetbrains.annotations.NotNull;

public class MiPaintWindow implements IMiPaintWindow
{
	@Override
	public void miPaintWindow(@NotNull final Window pWin, Region prgn, PaintWindow what)
	{
		// Each call builds a new painter, which decides whether to skip and owns the scratch GC.
		final MiPainterBase painter = painterFactory(pWin, prgn, what);
		painter.doPaint();
	}

	/**
	 * @param pWin		Window to paint
	 * @param prgn		Region to paint
	 * @param what		What to paint on window
	 * @return			Painter for specified Window and region.
	 */
	protected MiPainterBase painterFactory(@NotNull final Window pWin, Region prgn, PaintWindow what)
	{
		final MiPainterBase result;
		
		// Only BACKGROUND and BORDER have painters; any other value is rejected with its ordinal.
		switch (what)
		{
			case BACKGROUND:
				result = new MiPainterBackground(pWin, prgn);
				break;
			case BORDER:
				result = new MiPainterBorder(pWin, prgn);
				break;
			default:
				throw new IllegalArgumentException("Unsupported PaintWindow value: " + what.ordinal());
		}
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		return this == obj || (obj != null && this.getClass() == obj.getClass());
	}

	@Override
	public int hashCode()
	{
		// Sufficient, we have no other fields.
		return 0;
	}
}
