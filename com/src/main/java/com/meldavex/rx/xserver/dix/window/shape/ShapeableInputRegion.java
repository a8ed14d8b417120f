package com.meldavex.rx.xserver.dix.window.shape;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;

import org.jetbrains.annotations.NotNull;

/**
 * Shapeable version of the input region.
 */
public class ShapeableInputRegion extends ShapeableBorderRegion {
    public ShapeableInputRegion(IShapeableRegionAccessor window) {
        // Keeps the border box computed by the parent's updateDefault, but registers as the input
        // kind.
        super(ShapeKind.INPUT, window);
    }

    /**
     * Handles the input shape effects in the effective region.
     *
     * @return Region with the input shape effects applied.
     */
    @NotNull
    @Override
    public Region getEffective() {
        // Unlike the parent, passes its own input shape, which is null until a shape is set.
        final Region effectiveShape = getEffectiveShape(getShape());
        if (effectiveShape == null) {
            reportNull();
        }
        return effectiveShape;
    }

    private static void reportNull() {
        String s = String.format("@NotNull method %s.%s must not return null",
                "com/meldavex/rx/xserver/dix/window/shape/ShapeableInputRegion", "getEffective");
        throw new IllegalStateException(s);
    }
}
