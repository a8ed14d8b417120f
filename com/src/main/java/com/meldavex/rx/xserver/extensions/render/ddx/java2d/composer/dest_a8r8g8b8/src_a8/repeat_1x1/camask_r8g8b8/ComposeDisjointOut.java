/*
 * Replaces each destination pixel with an alpha-only value computed from a constant alpha-only
 * source and the destination's alpha, over the clip boxes or, with no clip, the whole drawable. fa
 * is 255*(255 - dest alpha)/source alpha, capped at 255. The new alpha is the source alpha scaled
 * by fa with rounded division by 255, and the colour bytes are written as zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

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
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        // The source is a repeating 1x1 alpha-only picture, so its single value applies everywhere
        byte sv = srcRawStorage[0];
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // No clip means every pixel of the destination drawable's extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask position is the destination position minus dstX and dstY, with the mask
                // width as stride.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int faDivA = (sv & 0xff);
                    // The divisor is the source alpha; a zero source alpha gives 255.
                    int faA = faDivA == 0 ? 255   : (255 * (255 - (dv >>> 24)))/faDivA;
                    // Examples: source 128 with dest alpha 0 gives 255*255/128 = 508, capped to
                    // 255. Source 255 with dest alpha 128 gives 127.
                    if (faA > 255) {
                        faA = 255;
                    }
                    // Source 128 with fa 255 gives 128, and source 255 with fa 127 gives (32385 +
                    // 127)/255 = 127. A dest alpha of 255 makes fa 0, so the alpha becomes 0.
                    int da = ((sv & 0xff) * faA + 0x7f) / 0xff;
                    // The colour bytes are zero because the source carries no colour.
                    dstRawStorage[dstix] = da << 24;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
