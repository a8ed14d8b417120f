package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.get.GetImage;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.drawable.IDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ColorModel;

import org.jetbrains.annotations.NotNull;

//----------------------------------------------------------------------------
// SurfaceHelper
//
// Utility functions for dealing with drawing surfaces. 
//----------------------------------------------------------------------------
public class SurfaceHelper {

    /**
     * Acquire the drawing surface and invoke a task on it. The drawing surface is released after the task returns, even if the task throws.
     * 
     * @param surface the surface on which to invoke a task
     * @param runnable The task to run on the drawing surface
     */
    public static void withLockedSurface(@NotNull IHasSurface surface, @NotNull Runnable runnable) {
        // Acquisition is inside the try, so release runs even if acquireDrawingSurface itself
        // throws.
        try {
            surface.acquireDrawingSurface();
            runnable.run();
        } finally {
            surface.releaseDrawingSurface();
        }
    }

    /**
     * Acquire two drawing surfaces and invoke a task on them.
     * 
     * The drawing surfaces are released after the task returns, even if the task throws.
     * 
     * @param surfaceOne one of the drawing surfaces to acquire
     * @param surfaceTwo one of the drawing surfaces to acquire
     * @param runnable The task to run on the drawing surfaces
     */
    public static void withLockedSurfaces(@NotNull IHasSurface surfaceOne, @NotNull IHasSurface surfaceTwo, @NotNull final Runnable runnable) {
        // surfaceOne is acquired first and released last. Both stay held for the whole task.
        withLockedSurface(surfaceOne, new Runnable() {
            @Override
            public void run() {
                withLockedSurface(surfaceTwo, runnable);
            }
        });
    }

    /**
     * Copies the pWidth x pHeight area at (sx,sy), relative to the drawable's origin, into buffer
     * at bufferOffset while the surface is held. For example, a drawable at (10,20) with sx=5,
     * sy=3 starts at (15,23) before surface conversion.
     */
    public static void ddxGetImage(@NotNull final IDDXDrawable drawable, final int sx, final int sy, final int pWidth, final int pHeight,
            final Imaging format, final int planeMask, final ImageBuffer buffer, final int bufferOffset) {
        Runnable actions = new Runnable() {
            @Override
            public void run() {
                final ISurfaceBuffer srcBuffer = drawable.getBuffer();
                final IDrawable rawDrawable = drawable.getDrawable();
        
                // The origin is added before conversion because convertRectToSurface takes
                // coordinates that include the drawable's own position.
                final XRectangle rect = drawable.convertRectToSurface(new XRectangle(rawDrawable.getX() + sx, rawDrawable.getY() + sy, pWidth, pHeight));
        
                final GetImage getter = GetImage.factory(rawDrawable.getDepth(), srcBuffer, rect, format, planeMask, buffer, bufferOffset);
                getter.doGetImage();
            }
        };
        withLockedSurface(drawable, actions);
        }

    /**
     * Blit (copy) an image from a rectangle on the source surface onto the destination surface. The given clip for the destination surface is
     * intersected with the destination image, and must match the size of the given source rectangle.
     * 
     * @param srcSurface the source surface
     * @param srcBox a rectangle on the source surface, relative to the surface's origin
     * @param dstSurface the destination surface, receiving the source image
     * @param dstClip a region on the destination surface, relative to the surface's origin, on which to draw the source image; its extents must
     *        have the same size as the source rectangle
     * @param cmFunctor functional interface for getting the proper color model for the image
     */
    public static void blit(@NotNull final IHasSurface srcSurface, @NotNull final Box srcBox, @NotNull final IHasSurface dstSurface,
            @NotNull final Region dstClip, @NotNull final IGetColorModel cmFunctor) {
        // If the clip is in some way inappropriate, give up:
        final Box dstBox = dstClip.getExtents();
        // Only sizes are compared, and positions may differ. The check runs before any surface is
        // acquired.
        if (srcBox.getWidth() != dstBox.getWidth() || srcBox.getHeight() != dstBox.getHeight())
            throw new IllegalArgumentException("Extents of source and destination regions must be the same; src " + srcBox + ", dst " + dstClip);

        Runnable drawActions = new Runnable() {
            @Override
            public void run() {
                // The colour model is fetched while both surfaces are held, and the same model is
                // used to read the source and to draw on the destination.
                final ColorModel colorModel = cmFunctor.getColorModel();

                final Image srcImage = srcSurface.getImage(colorModel);
                final Graphics2D dstG2D = dstSurface.getGraphics2D(colorModel);
                //override the AlphaComposite since we definitely do not want to combine
                //alpha channel with another image in this implementation.
                dstG2D.setComposite(AlphaComposite.Src);
                // The clip limits drawing to the region, even though drawImage covers the whole
                // destination extents box.
                dstG2D.setClip(dstClip);
                // The eight-coordinate drawImage maps corner to corner. Equal sizes give a 1:1
                // copy with no scaling. For example, source (0,0)-(10,10) goes to destination
                // (30,40)-(40,50).
                dstG2D.drawImage(srcImage, dstBox.getX1(), dstBox.getY1(), dstBox.getX2(), dstBox.getY2(), srcBox.getX1(),
                        srcBox.getY1(), srcBox.getX2(), srcBox.getY2(), null);
            }
        };
        withLockedSurfaces(srcSurface, dstSurface, drawActions);
    }

    /**
     * Blit (copy) an image from a rectangle on the source surface onto the destination surface. The given coordinates are absolute and are
     * converted to each surface's coordinates before blitting.
     * 
     * The given clip for the destination surface is intersected with the destination image, and must match the size of the given source rectangle.
     * 
     * @param srcSurface the source surface
     * @param srcBox a rectangle on the source surface, in absolute coordinates
     * @param dstSurface the destination surface, receiving the source image
     * @param dstClip a region on the destination surface, in absolute coordinates, on which to draw the source image; its extents must have the
     *        same size as the source rectangle
     * @param cmFunctor functional interface for getting the proper color model for the image
     */
    public static void blitAbsolute(@NotNull final IDDXDrawable srcSurface, @NotNull final Box srcBox, @NotNull final IDDXDrawable dstSurface,
            @NotNull final Region dstClip, @NotNull final IGetColorModel cmFunctor) {
        // Conversion to surface coordinates happens while both surfaces are held. blit then
        // acquires both again inside that hold, so this relies on acquisition being nestable.
        Runnable drawActions = new Runnable() {
            @Override
            public void run() {
                // blit's size check sees the converted boxes, so the extents must match after
                // conversion.
                blit(srcSurface, srcSurface.convertBoxToSurface(srcBox), dstSurface, dstSurface.convertRegionToSurface(dstClip), cmFunctor);
            }
        };
        withLockedSurfaces(srcSurface, dstSurface, drawActions);
    }

    /**
     * Private constructor so this can't be instantiated.
     */
    private SurfaceHelper() {}
}
