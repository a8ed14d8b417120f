package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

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
 * Scales each destination channel by the inverse of the matching mask channel. The source picture
 * is never read.
 */
public class ComposeOutReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        // Grab a handle to our destination surface
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Get the storage for this surface
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        // Get the stride for this surface
        int dstStride = surfaceBuffer.getStorageStride();
        // Get the storage for our mask image
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are indexed by image width, so the mask data must have no padding between
        // rows.
        int maskStride = maskImage.getWidth();
        // If there is no clip associated with this operation then assume the entire surface.
        if (dstClipOnSurface == null) {
            // A null clip means the whole drawable extents are composited.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // Cycle through all the rectangles in our clip area
        for (Box box : dstClipOnSurface) {
            // Grab the bounds of the box
            int dx1 = box.getX1();
            // Mask coordinates are destination coordinates minus (dstX, dstY). For example, (10,5)
            // with dstX=8, dstY=4 and maskStride=20 reads maskix 22.
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Now go through all the rows
            for (int y = dy1; y < dy2; y++) {
                // Compute the index  for dest
                int dstix = (y * dstStride) + dx1;
                // Compute the index for the mask
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                // Now cycle through all the coordinates
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // grab the destination pixel
                    int dv = dstRawStorage[dstix];
                    // Grab the mask pixel
                    int mv = maskRawStorage[maskix];
                    // fb is 255 minus the mask channel, so mask 0 keeps the destination channel
                    // and mask 255 clears it.
                    int fbR = 255 - ((mv >>> 16) & 0xff);
                    int fbG = 255 - ((mv >>> 8 ) & 0xff);
                    int fbB = 255 - ((mv >>> 0 ) & 0xff);
                    // The 0x7f term rounds the division by 255 to nearest. For example, red 200
                    // with mask 64 gives fb 191 and (38200 + 127) / 255 = 150. Results never
                    // exceed 255, so no clamp is needed.
                    int dr = ((dv >>> 16) & 0xff) * fbR + 0x7f;
                    dr = dr / 255;
                    int dg = ((dv >>> 8) & 0xff) * fbG + 0x7f;
                    dg = dg / 255;
                    int db = (dv & 0xff) * fbB + 0x7f;
                    // The written pixel has zero in bits 24-31.
                    db = db / 255;
                    // Create pixel data
                    int pixel = dr << 16 | dg << 8 | db << 0;
                    // Now save the destination
                    dstRawStorage[dstix] = pixel;
                }
            }
        }
    }
}
