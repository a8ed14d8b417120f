/*
 * Contract for a plane copy between two drawables, taking source, size and destination coordinates
 * plus bitPlane; the returned Region may be null.
 */
package com.meldavex.rx.xserver.dix.gc.ops;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.region.Region;

import org.jetbrains.annotations.Nullable;

public interface IGCOpsCopyPlane extends IGCOpsValidate {
	@Nullable
	Region copyPlane(Drawable pSrcDrawable, Drawable pDstDrawable, GC pGC,
					 int srcx, int srcy, int width, int height, int dstx, int dsty,
					 int bitPlane);
}
