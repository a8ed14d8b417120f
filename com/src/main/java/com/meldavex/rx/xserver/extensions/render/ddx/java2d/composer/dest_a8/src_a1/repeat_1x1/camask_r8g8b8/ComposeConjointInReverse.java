/*
 * Applies the conjoint In Reverse operator to an 8-bit alpha destination, rewriting destination
 * bytes within the clip in place. The source supplies one alpha bit, taken from its single first
 * pixel. Each pixel's destination alpha is scaled by min(1, nSa/nDa), computed as a 255-based
 * ratio, with zero destination alpha treated as an infinite ratio. The result keeps the
 * destination alpha when the bit is set and clears it when the bit is clear. The boxes of the
 * clip, or of the whole drawable when no clip is given, are walked row by row with the mask index
 * in step.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1.camask_r8g8b8;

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
 * Only the first source pixel is read, so the result depends on its bit and the destination alpha.
 */
public class ComposeConjointInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // Only the source's storage is needed, fetched in one chain of calls; it must be
        // int-backed for the cast.
        int[] srcRawStorage = (int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage();
        // = nSa, the top bit of the single repeated source pixel
        int srcBit=srcRawStorage[0] >>> 31;

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface==null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y*dstStride+dx1;
                // The mask origin sits at (dstX, dstY). Clip boxes must stay inside that area,
                // because the mask is read for every pixel.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x = dx1; x < dx2; x++) {
                    byte dstValue = dstRawStorage[dstix];
                    int maskValue = maskRawStorage[maskix];

                    // 255*nSa*255 / nDa, clamped to 255
                    int mult;
                    int dstAlpha = (dstValue & 0xFF);

                    if (dstAlpha == 0) {
                        // Zero destination alpha gives an infinite ratio, which is clamped to 255
                        // below. The product with a destination of 0 then still yields 0.
                        mult = Integer.MAX_VALUE;
                    }
                    else {
                        // For srcBit 1 and destination 90: 65025/90 = 722, which is clamped to
                        // 255. For srcBit 0 the ratio is 0.
                        mult = (srcBit*255*0xFF)/dstAlpha;
                    }
                    if (mult > 0xFF)
                        mult = 0xFF;

                    // Rounded scaling of the destination. Destination 90 with mult 255 gives
                    // (22950 + 127)/255 = 90; with mult 0 it gives 127/255 = 0.
                    int resultAlpha = ((dstValue & 0xFF)*mult+0x7F)/0xFF;

                    dstRawStorage[dstix] = (byte)resultAlpha;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
