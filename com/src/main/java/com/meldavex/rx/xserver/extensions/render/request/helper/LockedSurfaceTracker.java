package com.meldavex.rx.xserver.extensions.render.request.helper;

import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class helps with tracking and managing all of the picture surfaces that need to be locked in the course of doing
 * a composite operation.
 * <P/>
 * Records of all locked surfaces are maintained in order to unlock each surface once the drawing is complete.
 */
public class LockedSurfaceTracker
{
	/**
	 * The number of surfaces kept in the fixed array; further surfaces go to the overflow list.
	 * The array is filled from the start, so the first null entry marks the end of the used entries.
	 */
	private final static int EXPECTED_MAX_SIZE = 10;

	@NotNull
	private final IDDXDrawable[] lockedSurfaces = new IDDXDrawable[EXPECTED_MAX_SIZE];
	@Nullable
	private List<IDDXDrawable> lockedSurfacesOverflow = null;

	@NotNull
	public IDDXDrawable getSurface(@NotNull Picture picture)
	{
		IDDXDrawable drawable = picture.getDrawable().getDDXDrawable();
		lockIfNotLocked(drawable);
		return drawable;
	}

	/**
	 * Lock a surface if it is not already locked.  Then store it on the grab bag of lockedSurfaces.
	 * @param drawable the drawable whose surface is locked
	 */
	private void lockIfNotLocked(@NotNull IDDXDrawable drawable)
	{
		// The array is filled from the start, so the first null slot is where a new surface goes.
		// Drawables are compared by identity, so each one is locked only once.
		for (int i = 0; i < lockedSurfaces.length; i++)
		{
			IDDXDrawable lockedSurface = lockedSurfaces[i];
			if (lockedSurface == null)
			{
				lockedSurfaces[i] = drawable;
				// The surface is acquired only when the drawable is first recorded, so each
				// acquire is matched by exactly one release in releaseAllSurfaces.
				drawable.acquireDrawingSurface();
				return;
			}
			if (lockedSurface == drawable)
			{
				return;
			}
		}
		// The overflow list is created only when an eleventh distinct surface arrives.
		if (lockedSurfacesOverflow == null)
		{
			lockedSurfacesOverflow = new ArrayList<>();
		} else
		{
			for (IDDXDrawable lockedSurface : lockedSurfacesOverflow)
			{
				if (lockedSurface == drawable)
					return;
			}
		}
		lockedSurfacesOverflow.add(drawable);
		drawable.acquireDrawingSurface();
	}

	/**
	 * We are done with our rendering, and can unlock all of the locked surfaces, both in the array and in the
	 * overflow list.
	 */
	public void releaseAllSurfaces()
	{
		for (int i = 0; i < lockedSurfaces.length; i++)
		{
			IDDXDrawable lockedSurface = lockedSurfaces[i];
			if (lockedSurface == null)
				break;
			lockedSurface.releaseDrawingSurface();
			// Clearing each slot lets the same tracker be used again after release.
			lockedSurfaces[i] = null;

		}
		if (lockedSurfacesOverflow != null)
		{
			for (IDDXDrawable lockedSurface : lockedSurfacesOverflow)
			{
				lockedSurface.releaseDrawingSurface();
			}
			lockedSurfacesOverflow.clear();
		}
	}
}
