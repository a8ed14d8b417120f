/*
 * Reads one source color and blends it into the destination clip in place, walking each box row by
 * row with x2 and y2 exclusive. The color is the first element of the source storage. The mask is
 * a packed-int image with its origin at dstX,dstY on the surface. A null clip is replaced by the
 * drawable's extents.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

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
 * Adds the single source color, weighted by the mask, to the destination scaled by 255 minus the
 * mask, per channel. The source's low byte feeds red and bits 16..23 feed blue. Mask and
 * destination keep red in bits 16..23.
 */
public class ComposeConjointOver implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = ((int[])surfaceBuffer.getRawStorage());
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

        int[] srcRawStorage = ((int[])srcBuffer.getRawStorage());
        // The same source pixel is applied to every destination pixel.
        int sv = srcRawStorage[0];

        // The cast throws unless the mask is backed by a DataBufferInt, and its width is taken as
        // the row stride.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box: dstClipOnSurface) {
            int x1 = box.getX1();
            int y1 = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();

            for (int y = y1; y < y2; y++) {
                int dstix = (y * dstStride) + x1;
                // The mask index follows the destination index one to one within the row. A box
                // outside the mask rectangle placed at dstX,dstY reads out of bounds and throws.
                int maskix = ((y - dstY) * maskStride) + (x1 - dstX);
                for (int x = x1; x < x2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix++];

                    // For mask byte m, 255*m/255 is exactly m, so fb ends as 255 - m. With s=200,
                    // d=100 and m=128, fb is 127 and the red sum is 25600+12700+127 = 38427, which
                    // gives 150.
                    int fbDiv = 255;
                    int fbR = (255 * ((mv >>> 16) & 0xFF)) / fbDiv;
                    int fbG = (255 * ((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = (255 * (mv & 0xFF)) / fbDiv;

                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // Each channel is round((s*m + d*fb)/255). The two weights add up to 255, so
                    // the clamp only guards the sum: s=200, d=100, m=0 gives 100.
                    int dr = ((((mv >>> 16) & 0xFF) * (sv & 0xFF) + ((dv >>> 16) & 0xFF) * fbR + (255 / 2)) / 255);
                    if (dr > 255) dr = 255;
                    int dg = ((((mv >>> 8) & 0xFF) * ((sv >>> 8) & 0xFF) + ((dv >>> 8) & 0xFF) * fbG + (255 / 2)) / 255);
                    if (dg > 255) dg = 255;
                    int db = (((mv & 0xFF) * ((sv >>> 16) & 0xFF) + (dv & 0xFF) * fbB + (255 / 2)) / 255);
                    if (db > 255) db = 255;

                    // Red goes to bits 16..23, green to 8..15 and blue to 0..7, and the top byte
                    // is written as 0.
                    dstRawStorage[dstix++] = (dr << 16) | (dg << 8) | (db);
                }
            }
        }
    }
}
