package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Writes the single source pixel weighted by the mask and by fa, which is only non-zero where the
 * mask channel is zero, so every channel is written as zero. The destination is overwritten without
 * being read.
 */
public class ComposeDisjointOut implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // Only pixel 0 of the source is used; srcX and srcY are ignored.
        int srcValue = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Set region to do damage extents if not given.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Iterate region
        int x, fbixstart, maskixstart, fbix, maskix;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                fbixstart = y * dstStride + dx1;
                // The mask index is relative to dstX, dstY, so a clip box outside the mask raises
                // ArrayIndexOutOfBoundsException.
                maskixstart = (y - dstY) * maskStride + (dx1 - dstX);
                for (fbix = fbixstart, maskix = maskixstart, x = dx1; x < dx2; x++, fbix++, maskix++) {

                    int maskValue = maskRawStorage[maskix];

                    int faDivR = (maskValue >>> 16) & 0xff;
                    int faDivG = (maskValue >>> 8) & 0xff;
                    int faDivB = (maskValue) & 0xff;
                    // The zero test avoids division by zero. After clamping, fa is 255 for a zero
                    // mask channel and 0 for any nonzero one.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0) / (faDivR);
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0) / (faDivG);
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0) / (faDivB);
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    // The source is also weighted by the mask, so each channel is 0. For example,
                    // source 0x80 with mask 0x00 gives 0, and with mask 0x01 fa is 0. Alpha is
                    // written as zero.
                    int dr = (((srcValue >>> 16) & 0xff) * faDivR * faR / 255 + 127) / 255;
                    int dg = (((srcValue >>> 8) & 0xff) * faDivG * faG / 255 + 127) / 255;
                    int db = (((srcValue) & 0xff) * faDivB * faB / 255 + 127) / 255;

                    dstRawStorage[fbix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
