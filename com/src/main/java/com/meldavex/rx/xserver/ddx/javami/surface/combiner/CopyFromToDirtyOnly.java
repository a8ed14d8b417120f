/*
 * Marks the overlap region dirty on the destination's shared surface without copying pixels,
 * because parent and inferior draw into the same surface.
 */
package com.meldavex.rx.xserver.ddx.javami.surface.combiner;

import com.meldavex.rx.xserver.ddx.sharedsurface.WindowShared;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;

public class CopyFromToDirtyOnly implements ICopyFromTo {
    @Override
    public void copyFromTo(Window fromWindow, Window toWindow, Region overlapRegion, boolean isToInferior) {
        WindowShared toShared = (WindowShared)toWindow.getVisibleSurface();
        // The region is converted and dirtied only while the drawing surface is acquired, and the
        // finally block always releases it.
        toShared.acquireDrawingSurface();
        try {
            toShared.dirtyRegion(toShared.convertRegionToSurface(overlapRegion));
        } finally {
            toShared.releaseDrawingSurface();
        }
    }
}
