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
 * Source is added weighted by the matching mask channel, while each destination channel is scaled
 * by the inverse of the matching mask channel. Red is read from source bits 0-7 and destination
 * bits 16-23.
 */
public class ComposeOver implements IComposer {
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        // Grab a handle to our destination surface
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Get the storage for this surface
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        // Get the stride for this surface
        int dstStride = surfaceBuffer.getStorageStride();
        // Get a handle for our source surface
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // Get the storage for the source surface
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The source is a 1x1 repeat, so grab its single pixel
        int sv = srcRawStorage[0];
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
            // Mask coordinates are destination coordinates minus (dstX, dstY). srcX and srcY are
            // not read, since the one source pixel covers everything.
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
                    // retreive fb and adjust
                    int fbR = 255 - ((mv >>> 16) & 0xff) < 0 ? 0 : (255 - ((mv >>> 16) & 0xff));
                    // Mask channels are masked to 0..255, so fb stays in 0..255.
                    int fbG = 255 - ((mv >>> 8 ) & 0xff) < 0 ? 0 : (255 - ((mv >>> 8 ) & 0xff));
                    int fbB = 255 - ((mv >>> 0 ) & 0xff) < 0 ? 0 : (255 - ((mv >>> 0 ) & 0xff));
                    // Compute r*255 + s*fb
                    int dr = ((mv >>> 16) & 0xff) * (sv & 0xff) + (((dv >>> 16) & 0xff) * fbR) + 0x7f;
                    // Adding 0x7f before dividing by 255 rounds to nearest. Take source red 100,
                    // destination red 200 and mask red 64, which gives fb 191: (6400 + 38200 +
                    // 127) / 255 = 175.
                    dr /=255;
                    // The two weights add up to 255, so the clamp only guards the sum.
                    dr = 255 < dr ? 255 : dr;
                    // Green sits in bits 8-15 in both layouts.
                    int dg = ((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff) + (((dv >>> 8) & 0xff) * fbG) + 0x7f;
                    dg /= 255;
                    dg = 255 < dg ? 255 : dg;
                    // Blue comes from source bits 16-23 but destination bits 0-7.
                    int db = (mv & 0xff) * ((sv >>> 16) & 0xff) + ((dv & 0xff) * fbB) + 0x7f;
                    db /= 255;
                    db = 255 < db ? 255 : db;
                    // Create pixel data
                    int pixel = dr << 16 | dg << 8 | db << 0;
                    // Now save the destination
                    dstRawStorage[dstix] = pixel;
                }
            }
        }
    }
}
