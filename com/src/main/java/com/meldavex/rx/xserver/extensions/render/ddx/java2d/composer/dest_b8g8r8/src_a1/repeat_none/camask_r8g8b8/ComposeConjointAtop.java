/*
 * Applies to each destination pixel in the trimmed clip a per-channel factor of 255 minus the
 * source bit times the mask channel, rounding the product over 255, then stores the result back.
 * Clip boxes are intersected with the source rectangle placed at the destination offset, and a
 * null clip stands for the whole destination drawable. A clear source bit leaves the pixel's three
 * low bytes unchanged, and a set bit with a mask channel of 255 zeroes that channel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Reduces a b8g8r8 destination per channel by 255 minus the source bit times the mask. Only the
 * destination, the mask and the source bits are read; the source size bounds the area.
 */
public class ComposeConjointAtop implements IComposer {
    /**
     * Mask supplying three 8-bit factors per pixel, read from its raster as ints with a row length
     * equal to its width.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtop(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Source rows are counted in bits, so 2 ints per row give a stride of 64.
        int srcStride = srcBuffer.getStorageStride()<<5;
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Trimming a negative source x moves the destination start right; srcX -1 with dstX 0
        // gives srcX 0 and dstX 1.
        if (srcX<0) {
            dstX-=srcX;
            srcX=0;
        }

        if (srcY<0) {
            dstY-=srcY;
            srcY=0;
        }

        // srcX2 and srcY2 are exclusive bounds: the drawable size plus the source picture's
        // surface translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;


        final int toDestX = dstX-srcX;
        final int toDestY = dstY-srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each box is narrowed to the mapped source extent. A box from 0 to 50, with the
            // source mapped to 13 through 33, shrinks to 13 to 33, while a box from 40 to 50
            // becomes 40 to 33, so the x loop never runs.
            if (dx1 < srcX+toDestX) {
                dx1 = srcX+toDestX;
            }

            if (dy1 < srcY+toDestY) {
                dy1 = srcY+toDestY;
            }

            if (dx2 > srcX2+toDestX) {
                dx2 = srcX2+toDestX;
            }

            if (dy2 > srcY2+toDestY) {
                dy2 = srcY2+toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                int dstix = y*dstStride+dx1;
                // Mask rows and columns are counted from (dstX, dstY) after the origin trim.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];

                    // fa
                    int mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    int srcix = (y-toDestY)*srcStride + (x-toDestX);
                    // srcix 70 reads int 2, shifted right by 31-6 = 25.
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;
                    int faDivR = (mv>>>16)    &0xff;
                    int faDivG = (mv>>> 8)    &0xff;
                    int faDivB = (mv    )     &0xff;

                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255*255)/faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255*255)/faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255*255)/faDivB;

                    if (faR > 255) {
                        faR = 255;
                    }

                    if (faG > 255) {
                        faG = 255;
                    }

                    if (faB > 255) {
                        faB = 255;
                    }

                    // fb

                    final int fbDiv = 255;
                    // Multiplying by 255 and dividing by fbDiv cancel exactly, so fbR equals sv
                    // times the mask channel, with at most 65025 before the division; mask 64
                    // gives 16320/255 = 64.
                    int fbR = (255*sv*((mv>>>16)    &0xff))/fbDiv;
                    int fbG = (255*sv*((mv>>> 8)    &0xff))/fbDiv;
                    int fbB = (255*sv*((mv    )     &0xff))/fbDiv;

                    // This yields 255 minus the source bit times the mask channel. Under a set bit,
                    // mask 64 gives 191, so a destination value of 200 becomes (200*191+127)/255 =
                    // 150.
                    fbR=(fbR>255)?0:255-fbR;
                    fbG=(fbG>255)?0:255-fbG;
                    fbB=(fbB>255)?0:255-fbB;


                    int dr = (((dv) & 0xff) * fbR+127)/255;
                    int dg = (((dv>>>8) & 0xff) * fbG+127)/255;
                    int db = (((dv>>>16) & 0xff) * fbB+127)/255;

                    // The three results are repacked at their original bit positions with the top
                    // byte zero.
                    dstRawStorage[dstix]=db<<16 | dg<<8 | dr;
                }
            }
        }
    }
}
