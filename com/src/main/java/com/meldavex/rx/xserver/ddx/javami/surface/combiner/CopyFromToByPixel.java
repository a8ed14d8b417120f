/*
 * Copies the overlapping area between two windows one pixel at a time, for windows whose color
 * models differ so raw samples cannot be moved unchanged. copyFromTo wraps the work in a Runnable
 * and hands it to SurfaceHelper.withLockedSurfaces, so the loop runs while both surfaces are held.
 * For each box in the region, each source pixel is read as data elements, expanded into color
 * components by the source ColorModel and packed again by the destination ColorModel. When the
 * destination is an inferior, each written box is marked dirty.
 */
package com.meldavex.rx.xserver.ddx.javami.surface.combiner;

import com.meldavex.rx.xserver.ddx.javami.SurfaceHelper;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.BaseCompositeContext;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

/**
 * Copy pixels from one screen surface to another by resolving each source pixel to its color components
 * and converting them into the color model of the destination surface
 */
public class CopyFromToByPixel implements ICopyFromTo {
    @Override
    public void copyFromTo(Window fromWindow, Window toWindow, final Region overlapRegion, final boolean isToInferior) {
        final IDDXDrawable fromWindowSurface = fromWindow.getDDXDrawable();
        final IDDXDrawable toWindowSurface = toWindow.getDDXDrawable();

        // The copy is deferred into a Runnable because it must run only inside the locked section
        // below.
        Runnable copyImpl = new Runnable() {
            @Override
            public void run() {
                copyByPixel(overlapRegion, isToInferior, fromWindowSurface, toWindowSurface);
            }
        };

        SurfaceHelper.withLockedSurfaces(fromWindowSurface, toWindowSurface, copyImpl);
    }

    private void copyByPixel(Region overlapRegion, boolean isToInferior, IDDXDrawable fromWindowSurface, IDDXDrawable toWindowSurface) {
        BufferedImage srcImage = fromWindowSurface.getBufferedImage(null);
        BufferedImage dstImage = toWindowSurface.getBufferedImage(null);
        ColorModel srcColorModel = srcImage.getColorModel();
        ColorModel dstColorModel = dstImage.getColorModel();
        // Scratch arrays in each model's transfer type, allocated once and reused for every pixel
        // instead of per pixel.
        Object srcSamples = BaseCompositeContext.getSampleArrayOfTransferType(srcColorModel);
        Object dstSamples = BaseCompositeContext.getSampleArrayOfTransferType(dstColorModel);
        int[] colors = new int[4];

        for (Box box : overlapRegion) {
            // The same region box is mapped into each surface's coordinates, but only the mapped
            // origins are used; the size comes from the unmapped box, so a 20-wide box mapped to
            // source x 5 reads columns 5 to 24.
            Box srcBox = fromWindowSurface.convertBoxToSurface(box);
            int srcX = srcBox.getX1();
            int srcY = srcBox.getY1();

            Box dstBox = toWindowSurface.convertBoxToSurface(box);
            int dstX = dstBox.getX1();
            int dstY = dstBox.getY1();

            for (int y=0; y < box.getHeight(); y++) {
                for (int x=0; x < box.getWidth(); x++) {
                    //TODO: get raw rgb values and use setPixels (or figure out how to use a LookupOp, etc)
                    srcImage.getRaster().getDataElements(srcX + x, srcY + y, srcSamples);
                    //this gets the actual color components of the source pixel
                    srcColorModel.getComponents(srcSamples, colors, 0);
                    //converts the color components into a pixel of the destination color model
                    dstColorModel.getDataElements(colors, 0, dstSamples);
                    dstImage.getRaster().setDataElements(dstX + x, dstY + y, dstSamples);
                }
            }
            if (isToInferior) {
                toWindowSurface.dirtyBox(dstBox);
            }
        }
    }
}
