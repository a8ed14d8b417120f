package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Composer for a b8g8r8 destination with a component-alpha mask. Each destination channel is scaled
 * by 255 minus the source bit times the matching mask channel, and only the source bit is read.
 */
public class ComposeConjointOutReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, /* ignored, repeat */
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        /* ignored, repeat */
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        // The surface storage must be an int array with one packed pixel per element, and its rows
        // are dstStride elements apart.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
        final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

        // The cast throws ClassCastException unless the mask is backed by a DataBufferInt. Using
        // the width as the stride means mask rows are taken to have no padding.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            // Using the dx1/dx2/dy1/dy2 coordinates of the destination box, we now iterate over that area of the
            // destination surface, looking up the corresponding mask pixel and combining it with the destination
            // pixel (in premultiplied-alpha space) according to the RENDER compositing formula.

            int dx1 = box.getX1(); 
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for(int y = dy1; y < dy2; y++) {

                int dstix = (y) * dstStride + dx1;
                // The mask's origin sits at (dstX, dstY) on the surface, so every clip box must
                // fall inside the mask or this index leaves the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++, dstix++, maskix++) {

                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Compute Fb...
                    int fbDiv = 0xFF;
                    // With fbDiv at 255 this is just the source bit times the mask channel (0 to
                    // 255), so the clamp below always leaves 255 minus that.
                    int fbR = (fbDiv * sv * ((mv)        & 0xFF)) / 255;
                    int fbG = (fbDiv * sv * ((mv >>> 8)  & 0xFF)) / 255;
                    int fbB = (fbDiv * sv * ((mv >>> 16) & 0xFF)) / 255;

                    fbR = fbR > 255 ? 0 : (255 - fbR);
                    fbG = fbG > 255 ? 0 : (255 - fbG);
                    fbB = fbB > 255 ? 0 : (255 - fbB);

                    // Compute resultant color...
                    int dr = (fbR * ((dv)        & 0xFF) + 127) / 255;
                    // The +127 rounds to nearest. Mask 128 and destination 200 give fb 127, then
                    // (127*200+127)/255 = 100.
                    int dg = (fbG * ((dv >>> 8)  & 0xFF) + 127) / 255;
                    int db = (fbB * ((dv >>> 16) & 0xFF) + 127) / 255;

                    // Bits 24 to 31 always come out zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                }
            }
        }
    }
}
