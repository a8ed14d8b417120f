package com.meldavex.rx.xserver.dix.window.shape;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Definition of the read-only pieces of the window that
 * the IShapeable regions need in order to do their job.
 */
public interface IShapeableRegionAccessor extends Serializable {
    /**
     * The X co-ordinate of the window in the parent window. This coordinate
     * does not include border.
     *
     * @return X co-ordinate.
     */
    short getX();

    /**
     * The Y co-ordinate of the window in the parent window. This coordinate
     * does not include border.
     *
     * @return Y co-ordinate.
     */
    short getY();

    /**
     * @return Border width.
     */
    int getBorderWidth();

    /**
     * @return Window width.
     */
    int getWidth();

    /**
     * @return Window height.
     */
    int getHeight();

    /**
     * @return Window bounding shape.
     */
    @Nullable
    Region getBoundingShape();

    /**
     * Notification that one of the region shapes has been changed.
     *
     * @param kind         Region type (see ShapeKind for values).
     * @param shapeCleared True if the shape was reset.
     */
    void notifyShapedChanged(ShapeKind kind, boolean shapeCleared);
}
