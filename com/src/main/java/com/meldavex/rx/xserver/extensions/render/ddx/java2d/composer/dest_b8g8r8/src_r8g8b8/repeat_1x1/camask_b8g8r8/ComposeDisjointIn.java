/*
 * Writes one source colour into a destination surface through a per-channel mask, overwriting each
 * destination pixel inside the clip. The compose method reads the first source entry, steps
 * through every box of the clip region row by row, and reads the mask pixel offset by dstX and
 * dstY for each destination pixel. The source keeps the dr channel in bits 16 to 23, while
 * destination and mask keep it in the low byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * This class implements the disjoint IN (REPEAT_1x1) operator of
 * Porter-Duff compositing (as used in X RENDER protocol).
 */
public class ComposeDisjointIn implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        // The first source entry is the single colour used for every pixel.
        int sv = srcRawStorage[0];

        // getData copies the mask raster; the cast requires an int-backed mask image.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extent.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().
                    createRegion(dstPicture.getDrawable().getDrawableExtents());

        int dstix;
        int maskix;


        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; ++y) {
                dstix = y*dstStride + dx1;
                // Mask pixel (x-dstX, y-dstY) pairs with destination pixel (x, y), so clip boxes
                // must map inside the mask.
                maskix = (y-dstY)*maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; ++x) {
                    int mv = maskRawStorage[maskix];

                    int faDivR = mv & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv >>> 16) & 0xff;
                    // The quotient is 0 for a nonzero mask channel and MAX_VALUE for a zero one.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (0 / faDivR);
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (0 / faDivG);
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (0 / faDivB);
                    // So faR becomes 0xff where the mask channel is nonzero and 0 where it is
                    // zero, and faDivR*faR equals the mask channel times 0xff either way.
                    faR = (faR > 0xff) ? 0 : 0xff - faR;
                    faG = (faG > 0xff) ? 0 : 0xff - faG;
                    faB = (faB > 0xff) ? 0 : 0xff - faB;

                    // The destination is never read. Each channel becomes the source channel
                    // weighted by its mask channel.
                    int dr = ((sv >>> 16 & 0xff) * faDivR * faR / 0xff + 0x7f) /0xff;
                    int dg = ((sv >>> 8 & 0xff) * faDivG * faG / 0xff + 0x7f) /0xff;
                    int db = ((sv & 0xff) * faDivB * faB / 0xff + 0x7f) /0xff;

                    // Each channel is at most 0xff after rounding, e.g. source 255 and mask 255
                    // give (255*255*255/255+127)/255 = 255, so packing needs no clamp.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
