/*
 * Picks the backing-planes strategy for a window: all planes when it backs on every plane,
 * otherwise a partial strategy bound to it.
 */
package com.meldavex.rx.xserver.ddx.javami.backingplanes;

import com.meldavex.rx.xserver.dix.Window;

import org.jetbrains.annotations.NotNull;

public class BackingPlanesFactory {
	@NotNull
	public static IBackingPlanes build(@NotNull Window dixWindow) {
		if (dixWindow.isBackingOnAllPlanes()) {
			return new AllBackingPlanes();
		} else {
			return new PartialBackingPlanes(dixWindow);
		}
	}

	private BackingPlanesFactory() {
	}
}
