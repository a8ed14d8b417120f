/*
 * Runs a per-channel masked blend of one source colour onto a B8G8R8 destination, in place, over
 * each clip box; as computed, every destination channel keeps its old value. compose reads the
 * destination ints and stride from the destination drawable's buffer, the source colour from
 * element 0 of the source storage, and the mask from maskImage placed at (dstX, dstY). The only
 * change to the destination is that each pixel's top byte is rewritten as 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
 * Adds the one-pixel source weighted by the mask, which is nothing: fa is 0 wherever the mask
 * channel is not zero. The destination channel is kept.
 */
public class ComposeSaturate implements IComposer {
    /**
     * The mask must be backed by a DataBufferInt, or the cast in compose throws. Its top byte is
     * not read.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only index 0 is read, and its red is in bits 16 to 23.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip covers the drawable's full extents.
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for(int y = dy1; y < dy2; ++y) {
                int dstix = (y * dstStride) + dx1;
                // Mask (0, 0) lines up with destination (dstX, dstY), so each box must lie inside
                // the mask there, or the index leaves the array.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for(int x = dx1; x < dx2; ++x) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv) & 0xFF;

                    // 0 / n is 0 for any nonzero mask channel. A zero channel would divide by
                    // zero, so it takes MAX_VALUE instead, which clamps to 255.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (0 / faDivR);
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (0 / faDivG);
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (0 / faDivB);

                    if(faR > 255) faR = 255;
                    if(faG > 255) faG = 255;
                    if(faB > 255) faB = 255;


                    // When fa is 0 the destination comes back unchanged, because (255 * d + 127) /
                    // 255 = d. fa is 255 only where the mask is 0, so the weighted source is 0 too.
                    int dr = (((sv >>> 16) & 0xFF) * faDivR * faR / 255 + (255 * (dv & 0xFF)) + 127) / 255;
                    if(dr > 255) dr = 255;

                    int dg = (((sv >>> 8) & 0xFF) * faDivG * faG / 255 + (255 * ((dv >>> 8) & 0xFF)) + 127) / 255;
                    if(dg > 255) dg = 255;

                    int db = (((sv) & 0xFF) * faDivB * faB / 255 + (255 * ((dv >>> 16) & 0xFF)) + 127) / 255;
                    if(db > 255) db = 255;

                    // Red goes back to the low byte and blue to bits 16 to 23. The top byte
                    // becomes 0.
                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | (dr));


                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
