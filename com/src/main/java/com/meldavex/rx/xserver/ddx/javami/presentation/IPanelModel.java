/*
 * Read-only view of a window's panel model, covering drawing-surface locking, the clip, the model
 * and screen rectangles, the shift transform and the image used to paint it, along with its XID
 * and the view size and origin.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import org.jetbrains.annotations.Nullable;

/**
 * Interface (similar to IPanelModelAccessor) to access the panel model.
 */
public interface IPanelModel {
    void acquireDrawingSurface();
    void releaseDrawingSurface();
    @Nullable
    Region getValidContentClip(@Nullable Point panelOffset);
    Rectangle getModelRectangle();
    Rectangle getScreenRectangle();
    @Nullable
    AffineTransform getShiftTransform(Point panelOffset);
    Image getImage();
    XID getXID();

    boolean isSameModel(IPanelModel pm);

    Dimension getViewSize();
    Point getViewOrigin();
}
