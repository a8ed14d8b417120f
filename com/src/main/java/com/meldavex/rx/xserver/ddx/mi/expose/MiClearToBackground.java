/*
 * Turns window-relative coordinates into a screen-relative box and clips it to the window's clip
 * list. It clears any backing store for the same arguments. It then either sends exposures for the
 * area or just paints its background.
 */
package com.meldavex.rx.xserver.ddx.mi.expose;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import org.jetbrains.annotations.NotNull;

/**
 * Clears a specified region of a specific window (pWin) to its background attribute or tile.
 */
public class MiClearToBackground implements IMiClearToBackground {
	@Override
	public void miClearToBackground(@NotNull final Window pWin, int x, int y, int w, int h, final boolean bSendExpose) {
		BoxWriter extents = new BoxWriter();
		extents.setX1(pWin.getX() + x);
		// A zero size takes the full window size but keeps the offset. For a window at x 10, with
		// x 5 and w 0 on a window 100 wide, the box spans 15 to 115 before clipping.
		extents.setWidth(w == 0 ? pWin.getWidth() : w);
		extents.setY1(pWin.getY() + y);
		extents.setHeight(h == 0 ? pWin.getHeight() : h);
		extents.intersect(pWin.getClipList().getExtents());
		if (extents.isEmpty()) {
			// An empty intersection becomes a zero box, so the region built from it is empty.
			extents = new BoxWriter(0, 0, 0, 0);
		}

		final IScreen screen = pWin.getScreen();
		final Region backingStoreExposed = pWin.hasBackingStore() ? pWin.getDDXWindow().clearBackingStore(x, y, w, h, bSendExpose) : null;

		final RegionWriter windowExposed = RegionFactory.getInstance().createRegionWriter(extents);
		windowExposed.intersect(pWin.getClipList());

		if (bSendExpose) {
			screen.windowExposures(pWin, windowExposed, backingStoreExposed);
		} else {
			screen.paintWindowBackground(pWin, windowExposed);
		}
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj || (obj != null && this.getClass() == obj.getClass());
	}

	@Override
	public int hashCode() {
		// Sufficient, we have no other fields.
		return 0;
	}
}
