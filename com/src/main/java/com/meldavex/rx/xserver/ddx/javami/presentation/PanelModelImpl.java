package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowJPanel;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.window.Visibility;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/**
 * Implements IPanelModel, an interface for accessing non-AWT
 * information about an IPanel implementor.
 */
public class PanelModelImpl implements IPanelModel {
    /*
     * Defines a panel model.
     */
    private final XID windowID;                // Used only for interface compatibility
    /**
     * Every model query is delegated to the accessor; this class holds no state of its own beyond
     * the XID.
     */
    private final IPanelModelAccessor accessor; // Fetches external info about the IPanel instance

    public PanelModelImpl(XID xid, IPanelModelAccessor acc) {
        windowID = xid;
        accessor = acc;
    }

    /**
     * Acquire a lock on the window's drawing surface and any
     * dependent presentation.  This method should be called
     * before invoking getValidContentClip().  releaseDrawingSurface()
     * should be called after painting is complete.
     */
    @Override
    public void acquireDrawingSurface() {
        // Each acquire must be paired with releaseDrawingSurface once painting is done.
        accessor.pmLock();
    }

    @Override
    public void releaseDrawingSurface() {
        accessor.pmFree();
    }

    /**
     * Returns the clip indicating where valid content can be
     * drawn to the model.
     * <p>
     * Note that the returned clip is relative to the <i>view</i>, which
     * may or may not be original drawing surface.
     * </p>
     * <p>
     * Invalid regions are those regions that are outside of the
     * border clip or drawing surface, or that have been delegated
     * to a presentation.  The valid content clip should <b>not</b>
     * take into account any clip specified when drawing.
     * </p>
     *
     * @param additionalOffset additional view translation (optional).  Since we
     *                         are being asked to compute a region in view space, we
     *                         have the option of allowing the caller to pass in
     *                         an additional view translation before converting
     *                         it to present space.  This is used to compensate
     *                         for view space translations computed asynchronously
     *                         (e.g. scrollbar events).
     * @return a <code>Region</code> instance in the XServer
     * model (untransformed) coordinates, or null if no clipping is needed.
     */
    @Override
    public Region getValidContentClip(Point additionalOffset) {
        // Convert the borderClip into the surface coordinate system
        Region borderClip = accessor.pmGetBorderClip();
        // An empty clip returns an empty region, not null, because null means that no clipping is
        // needed.
        if (borderClip.isEmpty()) {
            return RegionFactory.getInstance().getEmptyRegion();
        }

        // If no other clipping is specified, bail early and return null
        if (!(accessor.pmGetVisibility() != Visibility.Unobscured
              || accessor.pmIsDrawnAreaApplicable()
              || accessor.pmIsShaped())
            &&
            ((additionalOffset == null)
             || ((additionalOffset.x == 0) && (additionalOffset.y == 0)))) {
            return null;
        }

        // The clip is translated into surface space before the drawn area, which is in surface
        // space, is intersected.
        RegionWriter surfaceClip = convertRegionToSurface(borderClip);
        WindowJPanel.paintLogger.debug("{} -- surfaceClip {}", windowID, surfaceClip);

        // Intersect with the drawn area of the surface
        if (accessor.pmIsDrawnAreaApplicable()) {
            Region drawnArea = accessor.pmGetDrawnSurfaceArea();
            WindowJPanel.paintLogger.debug("{} -- drawnArea   {}", windowID, drawnArea);

            surfaceClip.intersect(drawnArea);
        }

        // Transform to view coordinate system
        Point vTrans = accessor.pmGetSurfaceToViewTranslation();

        // Translate by an additional amount depending on the view.
        // This will account for any additional transform.
        if (additionalOffset != null) {
            // For example, surface-to-view (0,-10) plus an offset of (0,4) shifts the clip by
            // (0,-6).
            vTrans.translate(additionalOffset.x, additionalOffset.y);
        }

        surfaceClip.translate(vTrans.x, vTrans.y);

        return surfaceClip;
    }

    /**
     * For example, an absolute-to-surface translation of (-100,-50) moves a clip at (110,60) to
     * (10,10).
     */
    protected RegionWriter convertRegionToSurface(Region clip) {
        // Translate clip from window coordinate system into drawing surface
        // coordinate system.
        Point transform = accessor.pmGetAbsoluteToSurfaceTranslation();

        RegionWriter modelClip = RegionFactory.getInstance().createRegionWriter(clip);
        modelClip.translate(transform.x, transform.y);

        return modelClip;
    }

    /**
     * Gets the model rectangle for this presentation.  This is the
     * window rectangle in EWindow coordinate space, excluding the border,
     * but including child windows.  This is a collective union
     * of opaque content implemented by sibling panels, but is not
     * a bounding box.
     *
     * @return a <code>Rectangle</code> indicating the window's
     * modeled rectangle
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public final Rectangle getModelRectangle() {
        // In order to compute the correct modelRect,
        // we need to translate the border clip into
        // a transformed coordinate system.  This will
        // permit us to return the Border Clip's extents
        // as the actual modelling rectangle.

        // We also need to add any gravity-shift transform applied
        // to the drawing surface.
        Point aTrans = accessor.pmGetAbsoluteToSurfaceTranslation();
        Point vTrans = accessor.pmGetSurfaceToViewTranslation();

        // The result uses the clip's extents, so it is a bounding box even where the clip is not
        // rectangular.
        Rectangle surfaceRect = accessor.pmGetBorderClip().getExtents().asRectangle();
        // For example, extents at (110,60) with aTrans (-100,-50) and vTrans (0,-10) give (10,0).
        surfaceRect.translate(aTrans.x + vTrans.x,
                              aTrans.y + vTrans.y);

        return surfaceRect;
    }

    /**
     * Gets the rectangle representing the window's screen area, computed
     * from the window's location and size, and excluding any decorations such
     * as borders.
     *
     * @return a <code>Rectangle</code> indicating the window's
     * screen rectangle
     */
    @Override
    public Rectangle getScreenRectangle() {
        Point aTrans = accessor.pmGetAbsoluteToSurfaceTranslation();
        Point vTrans = accessor.pmGetSurfaceToViewTranslation();

        Rectangle screenRect = accessor.pmGetScreenRectangle().asRectangle();
        // Uses the same two translations as the model rectangle, so both rectangles share a
        // coordinate space.
        screenRect.translate(aTrans.x + vTrans.x,
                             aTrans.y + vTrans.y);

        return screenRect;
    }

    /**
     * Computes an affine transform based on the current surface translation (not view).
     * The transform will translate the coordinate system by the translation of the
     * drawing surface to the next view translation offset.
     *
     * @param nextViewOffset the next view offset value
     * @return an <code>AffineTransform</code> instance, or null if not transform
     * should be applied
     */
    public final AffineTransform getShiftTransform(Point nextViewOffset) {
        // Next scroll delta
        Point scrollDelta = accessor.pmGetSurfaceToViewTranslation();
        // For example, a surface-to-view translation of (0,-20) with a next offset of (0,20) gives
        // (0,0), and so null.
        scrollDelta.translate(nextViewOffset.x, nextViewOffset.y);

        // Null tells callers to skip the transform entirely when the net shift is zero.
        return (scrollDelta.x == 0 && scrollDelta.y == 0) ? null
                                                          : AffineTransform
                                                                  .getTranslateInstance(scrollDelta.x,
                                                                                        scrollDelta.y);
    }

    /**
     * Returns the Image associated with this instance.
     *
     * @return an Image instance
     */
    @Override
    public Image getImage() {
        return accessor.pmGetImage();
    }

    /**
     * Gets the window's XID.
     *
     * @return the XID
     */
    @Override
    public XID getXID() {
        return windowID;
    }

    /**
     * Compares accessors for reference equivalency.
     *
     * @param pm the instance to inspect
     * @return true if same models
     */
    @Override
    public boolean isSameModel(IPanelModel pm) {
        // The argument must be a PanelModelImpl; any other model throws ClassCastException.
        return accessor.pmIsSameModel(((PanelModelImpl) pm).accessor);
    }

    /**
     * Returns the current view size.  The view size
     * is the window size, with view translation applied.
     *
     * @return the current view size
     */
    @Override
    public Dimension getViewSize() {
        return accessor.pmGetViewSize();
    }

    /**
     * Returns the the translation of the drawing surface to the
     * origin of the viewport. This should be the opposite
     * of the surface-to-view translation.
     *
     * @return a <code>Point</code> instance, where each
     * value represents a defined transform
     */
    @Override
    public Point getViewOrigin() {
        return accessor.pmGetViewOrigin();
    }

}
