package com.meldavex.rx.xserver.dix.window.shape;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;

import org.jetbrains.annotations.NotNull;

/**
 * Shapeable version of the clip region.
 */
public class ShapeableClipRegion extends ShapeableRegion {

    /**
     * @param window Owning window.
     */
    public ShapeableClipRegion(IShapeableRegionAccessor window) {
        super(ShapeKind.CLIP, window);
    }

    /**
     * Performs the same process as the core clip region, without the border width.
     */
    @Override
    public void updateDefault() {
        // Same box as CoreClipRegion.updateBox, written inline, with the border width not
        // included.
        defaultBox.setX1(window.getX());
        defaultBox.setY1(window.getY());

        defaultBox.setX2(window.getX() + window.getWidth());
        defaultBox.setY2(window.getY() + window.getHeight());
    }

    /**
     * Handles the clip shape effects in the effective region.
     *
     * @return Region with the clip shape effects applied.
     */
    @NotNull
    @Override
    public Region getEffective() {
        // Passes this region's own clip shape, which is null until a shape is set.
        final Region effectiveShape = getEffectiveShape(getShape());
        if (effectiveShape == null) {
            // Raises IllegalStateException rather than returning null from a @NotNull method.
            reportNull();
        }
        return effectiveShape;
    }

    private static void reportNull() {
        String s = String.format("@NotNull method %s.%s must not return null",
                "com/meldavex/rx/xserver/dix/window/shape/ShapeableClipRegion", "getEffective");
        throw new IllegalStateException(s);
    }
}
