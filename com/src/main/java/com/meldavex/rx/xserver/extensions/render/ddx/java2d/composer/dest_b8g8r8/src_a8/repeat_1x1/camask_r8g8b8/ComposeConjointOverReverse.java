/*
 * Rewrites each destination pixel inside the clip with its own low three bytes, so red, green and
 * blue stay as they were and bits 24 to 31 come out zero. When the clip is null it defaults to the
 * drawable's extents. Every box is walked row by row with a parallel index into the int-packed
 * mask, offset by dstX and dstY. Per-channel factors are derived from the mask word, but the
 * stored pixel depends only on the destination word.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1.camask_r8g8b8;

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
 * Composing a CA mask
 *
 */
public class ComposeConjointOverReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        //loop through destination clip region
        if (dstClipOnSurface == null) {
            //we need at least a clip to run the below algorithm
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = (y*dstStride) + dx1;
                int maskix = ((y-dstY)*maskStride) + (dx1-dstX);//matching position in the mask
                for (int x = dx1; x < dx2; x++) {
                    //the destination is written back unchanged
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int faDivR, faDivG,faDivB;
                    int faR, faG,faB;
                    // Mask red sits in bits 16 to 23 and blue in the low byte, the reverse of the
                    // destination layout.
                    faDivR = (mv >>> 16)&0xFF;
                    faDivG = (mv >>> 8)&0xFF;
                    faDivB = mv&0xFF;

                    //Check division by 0
                    faR = faDivR==0?Integer.MAX_VALUE:( (255*255) / faDivR);
                    // Each quotient is 65025/m, so m=255 gives 255 and m=128 gives 508. A zero
                    // channel is replaced by Integer.MAX_VALUE instead of being divided.
                    faG = faDivG==0?Integer.MAX_VALUE:( (255*255) / faDivG);
                    faB = faDivB==0?Integer.MAX_VALUE:( (255*255) / faDivB);

                    // A factor above 255 maps to 0, and otherwise to 255 minus itself, so m=255
                    // also ends at 0. Every mask value therefore yields 0 here.
                    faR = faR>255?0:(255-faR);
                    faG = faG>255?0:(255-faG);
                    faB = faB>255?0:(255-faB);

                    final int dr = dv&0xFF;
                    final int dg = (dv>>>8)&0xFF;
                    final int db = ((dv>>>16)&0xFF);

                    // Repacking only three bytes drops bits 24 to 31 of the original word.
                    dstRawStorage[dstix] = ((db&0xFF)<<16)|((dg&0xFF)<<8)|(dr&0xFF);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
