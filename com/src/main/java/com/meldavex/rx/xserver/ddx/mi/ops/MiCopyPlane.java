package com.meldavex.rx.xserver.ddx.mi.ops;

import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.gc.FillStyle;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ValidationAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsCopyPlane;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionAppender;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;
import com.meldavex.rx.xserver.protocol.datatypes.MultipleRectangleIterator;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MiCopyPlane implements IGCOpsCopyPlane{
    /**
     * This implementation is based on the Stipple operation.
     *
     * @param pSrcDrawable Source
     * @param pDstDrawable Destination
     * @param pGC Graphics Context
     * @param srcx source x
     * @param srcy source y
     * @param width of copied plane
     * @param height of copy plane
     * @param dstx destination x
     * @param dsty destination y
     * @param bitPlane bit plane
     * @return exposed region
     */
    @Override public Region copyPlane(@NotNull Drawable pSrcDrawable, @NotNull Drawable pDstDrawable, GC pGC, int srcx, int srcy, int width, int height, int dstx, int dsty, int bitPlane) {
        // Source box in absolute screen coordinates, clipped to the source drawable's extents, so
        // a request running past the edge only reads pixels that exist.
        RegionWriter prgnSrc = RegionFactory.getInstance().createRegionWriter(getInBoundsAbsoluteBox(pSrcDrawable, srcx, srcy, width, height));
        // A window can only be read where it is visible under the GC's subwindow mode or held in
        // backing store. Other pixels are dropped here, so they end up exposed at the destination.
        if ( pSrcDrawable.getDrawableType().isWindow() ) {
            Window srcWin = (Window)pSrcDrawable;
            RegionAppender visibleOrBackedArea = RegionFactory.getInstance().createRegionAppender(srcWin.getClipForSubWindowMode(pGC.getSubwindowMode()));
            visibleOrBackedArea.append(srcWin.getBackingClip());
            prgnSrc.intersect(visibleOrBackedArea.getResult());
        }

        // Translate source region to destination coordinates.
        BoxWriter getImageBox = new BoxWriter(prgnSrc.getExtents());
        // Moves the remaining source area so the requested source corner (srcx, srcy) lands on
        // (dstx, dsty). From here prgnSrc is in destination-relative coordinates.
        prgnSrc.translate(-(pSrcDrawable.getX() + srcx) + dstx, -(pSrcDrawable.getY() + srcy) + dsty );
        // With nothing readable, nothing is drawn and the whole destination box is reported as
        // exposed.
        if ( !getImageBox.isEmpty() ) {
            // getImage takes drawable-relative coordinates. For example, a window at x=100 with
            // box left 130 reads from x=30.
            getImageBox.translate(-pSrcDrawable.getX(), -pSrcDrawable.getY());

            Pixmap stipple = getStipplePixmapFromPlane(pSrcDrawable, getImageBox, bitPlane);

            // Create a scratch GC with the stipple and use PolyFillRect to fill the destination
            // region with the stipple.
            GC scratchGC = pDstDrawable.getScreen().getScratchGC(pDstDrawable.getDepth());
            try {
                // With OpaqueStippled, set bits in the plane are painted in the foreground and
                // clear bits in the background, as CopyPlane requires.
                scratchGC.changeFillStyle(FillStyle.OpaqueStippled);
                scratchGC.changeStipple(stipple);
                // The stipple origin is at the top-left of the translated region so the stipple's
                // pixel (0,0) falls where the read box's corner lands, matching the translate above.
                scratchGC.changeTileStippleXOrigin(prgnSrc.getExtents().left());
                scratchGC.changeTileStippleYOrigin(prgnSrc.getExtents().top());
                // Copy the values from the pGC into the scratch GC
                pGC.copyGC(scratchGC, EnumSet.of(GCChangeAttributes.GCFunction,
                                                 GCChangeAttributes.GCPlaneMask,
                                                 GCChangeAttributes.GCForeground,
                                                 GCChangeAttributes.GCBackground,
                                                 GCChangeAttributes.GCSubwindowMode,
                                                 GCChangeAttributes.GCClipXOrigin,
                                                 GCChangeAttributes.GCClipYOrigin,
                                                 GCChangeAttributes.GCClipMask));

                // PolyFillRectangle does GC Validation.. so lets add that validation to the GC we just created.
                scratchGC.addValidationAttribute(ValidationAttributes.ValidatePolyFillRectangle);

                // Must run after all attribute changes and before drawing.
                scratchGC.validateGC(pDstDrawable);
                scratchGC.polyFillRectangle(pDstDrawable, new MultipleRectangleIterator(prgnSrc.asXRectangles()));

            } finally {
                // Runs even if drawing throws, so the scratch GC is always returned and the
                // stipple is always destroyed.
                scratchGC.freeScratchGC();
                pSrcDrawable.getScreen().destroyPixmap(stipple);
            }
        }
        // Back to absolute coordinates so it can be subtracted from the absolute destination box.
        prgnSrc.translate(pDstDrawable.getX(), pDstDrawable.getY());
        RegionWriter result = RegionFactory.getInstance().createRegionWriter(getInBoundsAbsoluteBox(pDstDrawable, dstx, dsty, width, height));
        // Exposed area: the destination box minus what was actually filled from readable source
        // pixels.
        result.subtract(prgnSrc);
        if ( pDstDrawable instanceof Window ) {
            pDstDrawable.getScreen().paintWindowBackground((Window) pDstDrawable, result);
        }
        // Return the Exposed region.. in destination relative coordinates
        result.translate(-pDstDrawable.getX(), -pDstDrawable.getY());

        return result;
    }


    @Override public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {

    }

    private Pixmap getStipplePixmapFromPlane(Drawable pSrcDrawable, Box getImageBox, int bitPlane) {
        // Depth-1 pixmap the same size as the source box, holding one bit per pixel.
        Pixmap result = pSrcDrawable.getScreen().createPixmap(getImageBox.getWidth(), getImageBox.getHeight(), 1, true);
        // XYPixmap with bitPlane as the plane mask yields only that plane of the source.
        ImageBuffer buffer = pSrcDrawable.getImage(getImageBox.left(), getImageBox.top(), getImageBox.getWidth(), getImageBox.getHeight(), Imaging.XYPixmap, bitPlane);
        GC tempGC = pSrcDrawable.getScreen().getScratchGC(1);
        try {
            tempGC.validateGC(result);
            tempGC.putImage(result, 0, 0, buffer.getWidth(), buffer.getHeight(), 0, Imaging.ZPixmap, buffer.getData());
        } finally {
            tempGC.freeScratchGC();
        }
        return result;
    }

    /**
     * Returns the absolute box clipped to the drawable. For example, x=5, width=10 on a drawable
     * at x=100 gives 105..115, cut back to the drawable's extents.
     */
    private BoxWriter getInBoundsAbsoluteBox(Drawable drawable, int x, int y, int width, int height) {
        BoxWriter box = new BoxWriter(x, y, x + width, y + height);
        box.translate(drawable.getX(), drawable.getY());
        box.intersect(drawable.getDrawableExtents());
        return box;
    }

}
