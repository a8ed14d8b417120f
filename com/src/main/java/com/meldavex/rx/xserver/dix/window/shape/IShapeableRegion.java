package com.meldavex.rx.xserver.dix.window.shape;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Core and shapeable bounding region integration glue.
 */
public interface IShapeableRegion extends Serializable {
    /**
     * @return Default shape as a box.
     */
    @NotNull
    Box getDefault();

    /**
     * Updates the default box and resets the default region.
     */
    void updateDefault();

    /**
     * @return Effective region.
     */
    Region getEffective();

    /**
     * @return True if the shape has been set.
     */
    boolean isShaped();

    /**
     * @return Current shape information associated with the window.
     */
    @Nullable
    Region getShape();

    /**
     * Sets the shape for the region.
     *
     * @param region New region shape for the region.
     */
    void setShape(Region region);
}
