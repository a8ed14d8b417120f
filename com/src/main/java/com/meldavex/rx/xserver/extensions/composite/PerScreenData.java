/*
 * Holds the composite state kept for one screen: an optional overlay window and the list of
 * overlay window references whose sum gives the screen's redirection. Equality and hashing go by
 * the overlay window's XID and the reference list, not by the Window object itself, which is
 * marked to be left out of equals and hashCode.
 */
package com.meldavex.rx.xserver.extensions.composite;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.extensions.composite.structures.OverlayWindowReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PerScreenData implements Serializable {
	public PerScreenData() {

	}

	@Nullable
	public Window getOverlayWindow() {
		return overlayWindow;
	}

	public void setOverlayWindow(@Nullable Window overlayWindow) {
		this.overlayWindow = overlayWindow;
		// Keeps the XID in step with the window, so equals and hashCode, which compare only the
		// XID, see the change; passing null clears both.
		this.overlayWindowID = overlayWindow == null ? null : overlayWindow.getXID();
	}

	@Nullable
	@OmitFromEqualsAndHashCode
	private Window overlayWindow = null;
	@Nullable
	private XID overlayWindowID;

	/**
	 * The references which, when added together, compute this screen's redirection information.
	 */

	@NotNull
	public final List<OverlayWindowReference> references = new ArrayList<OverlayWindowReference>();

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final PerScreenData that = (PerScreenData)o;

		return
			references.equals(that.references) &&
			(overlayWindowID != null
				? overlayWindowID.equals(that.overlayWindowID)
				: that.overlayWindowID == null);
	}

	@Override
	public int hashCode() {
		int result = (overlayWindowID != null ? overlayWindowID.hashCode() : 0);
		result = 31 * result + references.hashCode();
		return result;
	}
}
