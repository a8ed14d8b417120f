package com.meldavex.rx.xserver.dix.window.shape;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;

/**
 * Shapeable version of the border region.
 */
public class ShapeableBorderRegion extends ShapeableRegion {

    /**
     * @param window Owning window.
     */
    public ShapeableBorderRegion(IShapeableRegionAccessor window) {
        // The border region is registered as the bounding kind.
        this(ShapeKind.BOUNDING, window);
    }

    /**
     * @param kind   Region kind.
     * @param window Owning window.
     */
    protected ShapeableBorderRegion(ShapeKind kind, IShapeableRegionAccessor window) {
        super(kind, window);
    }

    /**
     * Performs the same process as the core bounding region.
     */
    @Override
    public void updateDefault() {
        // Only the box is recomputed. Unlike CoreRegion.updateDefault, no region is reset here.
        CoreBorderRegion.updateBox(defaultBox, window);
    }

    /**
     * Handles the bounding shape effects in the effective region. If the bounding region
     * has been set, its effects will be included in the resulting region.
     */
    @Override
    public Region getEffective() {

        // Passes null rather than getShape(), unlike the clip and input regions.
        return getEffectiveShape(null);
    }
}
