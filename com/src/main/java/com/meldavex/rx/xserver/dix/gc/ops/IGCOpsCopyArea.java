/*
 * Contract for an area copy between two drawables under a GC, with validation inherited; the
 * returned Region may be null.
 */
package com.meldavex.rx.xserver.dix.gc.ops;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.region.Region;

import org.jetbrains.annotations.Nullable;

public interface IGCOpsCopyArea extends IGCOpsValidate {
	@Nullable
	Region copyArea(Drawable pSrc, Drawable pDst, GC pGC,
					int srcx, int srcy, int w, int h,
					int dstx, int dsty);
}
