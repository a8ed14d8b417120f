package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.window.Visibility;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;

/**
 * pmLock and pmFree are paired; pmIsLocked reports whether the lock is held.
 */
public interface IPanelModelAccessor {
    void pmLock();
    void pmFree();
    boolean pmIsLocked();

    // Given amount (sx, sy) to translate the address on the underlying Image being rendered (called delta-absolute here):
    //   dax' = dax + sx, day' = day + sy
    // from the viewport being panned:
    //   dpx' = dpx + tx, dpy' = dpy + ty
    // then:
    //   -sx = tx, -sy = ty
    // In other words, (tx, ty) = -(sx, sy).
    // This method returns (tx, ty)
    Point pmGetAbsoluteToSurfaceTranslation();

    /**
     * Complements the absolute-to-surface translation above; the two apply in sequence.
     */
    Point pmGetSurfaceToViewTranslation();

    Region pmGetBorderClip();
    boolean pmIsShaped();
    Visibility pmGetVisibility();
    boolean pmIsDrawnAreaApplicable();
    Region pmGetDrawnSurfaceArea();

    /**
     * e.g. if the image address moves by (5, -3), the returned translation is (-5, 3).
     */
    boolean pmIsSameModel(IPanelModelAccessor pm);

    Image pmGetImage();

    Dimension pmGetViewSize();

    Point pmGetViewOrigin();

    /**
     * Returned as a Box, unlike the Rectangle in IPanelModel.
     */
    Box pmGetScreenRectangle();
}
