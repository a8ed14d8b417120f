/*
 * Scales each red, green and blue byte of destination pixels inside a clip by 255 minus the source
 * alpha times the matching mask channel. The source contributes no colour. The mask is held from
 * construction. Each compose call gets the destination int array, a copy of the mask pixels and
 * the source's first byte as alpha, then overwrites every clip pixel in place, box by box and row
 * by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;

/**
 * Program dependent optimized composing operation.
 */
public class ComposeXor implements IComposer {

/**
 * Mask read per call; needs an int-backed buffer with colour channels in the low three bytes.
 */
private final BufferedImage maskImage;

/**
 * Creates composer applying the given mask over destination.
 *
 * @param maskImage mask image
 */
public ComposeXor(BufferedImage maskImage) {
    this.maskImage = maskImage;
}

/**
 * @see IComposer
 */
@Override
public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
        int dstY) {
    int dv, mv;
    int dr, dg, db;
    int fbR, fbG, fbB;
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    // Packed int destination pixels, with dstStride ints per row.
    int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    // get mask data
    Raster maskData = maskImage.getData();
    int[] maskRawStorage = ((DataBufferInt) maskData.getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // A null clip defaults to the drawable extents.
    if (dstClipOnSurface == null) {
        dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    // The single source pixel is the source alpha, and each channel's source alpha is it times
    // that mask channel (rounded x*y/255), which the loop folds into the mask value.
    final int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;
    for (Box box : dstClipOnSurface) {
        int dx1 = box.getX1();
        int dy1 = box.getY1();
        int dx2 = box.getX2();
        int dy2 = box.getY2();
        for (int y = dy1; y < dy2; y++) {
            int dstix = y * dstStride + dx1;
            // The mask origin lands at (dstX, dstY): with dstX 5, dstY 0 and width 12, pixel (7,
            // 1) maps to 14. Clip boxes must stay inside the mask there, or the index leaves the
            // array.
            int maskix = (y - dstY) * maskStride + (dx1 - dstX);
            for (int x = dx1; x < dx2; x++) {
                dv = dstRawStorage[dstix];

                mv = maskRawStorage[maskix];
                // Example: sa 200 with mask blue 255 gives (51000+127)/255 = 200.
                mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

                // Inverse scaled coverage: 200 leaves 55.
                fbR = 255 - ((mv >>> 16) & 0xff);
                fbG = 255 - ((mv >>> 8) & 0xff);
                fbB = 255 - (mv & 0xff);

                // Rounded d*fb/255: destination blue 255 with fb 55 gives (14025+127)/255 = 55.
                dr = (((dv >>> 16 & 0xff) * fbR) + 0x7f) / 255;
                dg = (((dv >>> 8 & 0xff) * fbG) + 0x7f) / 255;
                db = (((dv & 0xff) * fbB) + 0x7f) / 255;

                // The stored pixel's top byte is zero.
                dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

                dstix += 1;
                maskix += 1;
            }
        }
    }
}
}
