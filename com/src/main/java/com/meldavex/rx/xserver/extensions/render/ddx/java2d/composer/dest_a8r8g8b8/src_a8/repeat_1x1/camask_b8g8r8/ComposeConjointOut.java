/*
 * Writes the conjoint Out of a single source alpha byte onto a 32-bit ARGB destination, so each
 * pixel becomes S scaled by 1 - min(1, Da/Sa). compose reads that byte once and uses the
 * drawable's extents when no clip is given. It then walks every clip box row by row, deriving each
 * pixel's new alpha from the byte and the pixel's current alpha. The mask image, fixed at
 * construction, is indexed in step with the destination.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOut implements IComposer {

    /**
     * Read in compose as packed ints, so its raster must be backed by a DataBufferInt; its width
     * serves as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        // Only the first byte is read, and it is used for every pixel; masking with 0xff below
        // turns the signed byte into 0..255.
        byte sv = srcRawStorage[0];

        // ONLY the java Buffered image is supported right now

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Duplicate code here
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // No clipping here
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask is addressed relative to dstX, dstY. For example, dstX 10, dstY 5,
                // maskStride 20 and a box starting at (12, 7) give maskix 2*20 + 2 = 42.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = sv & 0xff;
                    // The divisor is Sa; a zero Sa counts as Da/Sa above one. faA becomes
                    // 255 - min(255, 255 * Da / Sa).
                    int faA = faDivA == 0 ? 256 : (255 * (dv >>> 24)) / faDivA;
                    faA = faA > 255 ? 0 : 255 - faA;

                    // Rounded sv * faA / 255. For example, sv 200 and Da 55 give (200*185+127)/255
                    // = 145. Colour bits are written as zero.
                    int da = (((sv & 0xff) * faA) + 127 ) / 255;
                    dstRawStorage[dstix] = da << 24;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
