package com.meldavex.rx.xserver.dix.window.shape;

/**
 * Core input region used with the core X protocol which
 * only supports rectangular regions.
 */
public class CoreInputRegion extends CoreBorderRegion {

    /**
     * @param window Window that owns this object.
     */
    public CoreInputRegion(IShapeableRegionAccessor window) {
        // The input area uses the border box, as CoreBorderRegion computes it.
        super(window);
    }
}
