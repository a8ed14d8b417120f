/*
 * Writes the conjoint OverReverse of a single source alpha byte onto a 32-bit ARGB destination: D
 * = (1 - min(1, Da/Sa)) * S + D. compose reads the byte once, uses the drawable's extents when no
 * clip is given, and walks each clip box row by row. Only the alpha byte changes: it gains the
 * source alpha scaled by the factor, while the destination's three colour bytes are written back
 * as they were.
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

public class ComposeConjointOverReverse implements IComposer {

    /**
     * Its pixels must be packed ints in a DataBufferInt, and its width is taken as the row stride;
     * the index into it starts at (x - dstX, y - dstY).
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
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
        // The source is read as a byte array, and only its first byte is used, as Sa for every
        // pixel.
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        // TODO multi pixel source
        byte sv = srcRawStorage[0];

        // ONLY the java Buffered image is supported right now

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Duplicate code here
        if (dstClipOnSurface == null) {
            // Without a clip, the whole drawable extent becomes one region, so the drawable's full
            // area is composited.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // No clipping here
            for (int y = dy1; y < dy2; y++) {
                // dstStride counts ints per row, so this is the first pixel of the box's row; the
                // loop then steps dstix by one per pixel.
                int dstix = y * dstStride + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // D(dst) = (1 - min(1, Da/Sa)) * S + D

                    int faDivA = sv & 0xff;
                    int faDivR = mv & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv >>> 16) & 0xff;

                    // For example, Sa 200 and Da 100 give 255*100/200 = 127, so faA becomes 128. A zero
                    // Sa gives MAX_VALUE and a factor of 0.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivA;
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivB;

                    // A ratio above 255 means Da/Sa exceeds one, so the factor is 0; otherwise it
                    // is 255 minus the ratio.
                    faA = faA > 255 ? 0: 255 - faA;
                    faR = faR > 255 ? 0: 255 - faR;
                    faG = faG > 255 ? 0: 255 - faG;
                    faB = faB > 255 ? 0: 255 - faB;

                    // For example, sv 200 and Da 100 give (200*128 + 25500 + 127)/255 = 200.
                    int da = (((sv & 0xff) * (faA)) + 255 * (dv >>> 24) + 127 ) / 255 ;
                    // The sum is clamped so it fits the alpha byte before being shifted into bits
                    // 24 to 31.
                    if (da > 255) {
                        da = 255;
                    }

                    int dr = (((dv >>> 16) & 0xff));
                    int dg = (((dv >>> 8) & 0xff));
                    int db = ((dv & 0xff));

                    // Save in dest buffer
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;

                }
            }
        }
    }
}
