/*
 * Combines a packed 24-bit source and destination through a per-channel mask in the same byte
 * order. For each channel, the source factor is 255*255 divided by the mask channel, capped at
 * 255. The destination factor is 255 minus the mask channel. The weighted sum divided by 255 is
 * capped and stored in place. compose settles the clip and the source offset first, then walks
 * every clip box row by row with parallel source, destination and mask indexes.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointAtop implements IComposer {

    /**
     * Read as ints with red low, green in bits 8-15 and blue in 16-23; the image width is used as
     * the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
                        int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Both surfaces must hold one pixel per int, with strides counted in ints.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip is replaced by the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance()
                                            .createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //go through src clip and decide region that should be affected
        if (srcX < 0) {
            // A negative source origin moves to the destination: srcX = -3 with dstX = 10 becomes
            // srcX = 0, dstX = 13, keeping srcix non-negative.
            dstX -= srcX;

            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;

            srcY = 0;
        }


        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // These are the exclusive source edges in surface coordinates; adding toDestX/Y to a
        // source coordinate gives the destination coordinate.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clipping each box to the mapped source rectangle keeps the source reads in bounds; a
            // box outside it yields an empty loop range.
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }

            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; ++y) {
                // Source indexes undo the toDest shift; mask indexes count from the adjusted
                // (dstX, dstY).
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++srcix, ++dstix, ++maskix) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Each mask channel is the divisor for that channel's source factor.
                    int faDivR = ((mv) & 0xFF);
                    int faDivG = ((mv >>> 8) & 0xFF);
                    int faDivB = ((mv >>> 16) & 0xFF);

                    final int fadiv = 255;

                    // A zero mask channel would divide by zero, so it takes Integer.MAX_VALUE,
                    // which the cap below brings to 255. Mask 128 gives 65025 / 128 = 508, also
                    // capped to 255, and mask 255 gives exactly 255.
                    int faR = (faDivR) == 0 ? Integer.MAX_VALUE : fadiv * fadiv / faDivR;
                    int faG = (faDivG) == 0 ? Integer.MAX_VALUE : fadiv * fadiv / faDivG;
                    int faB = (faDivB) == 0 ? Integer.MAX_VALUE : fadiv * fadiv / faDivB;

                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }

                    final int fbDiv = 255;
                    // For a byte m, 255 * m / 255 is m itself, so the next step leaves fb = 255 -
                    // m; for example, mask 100 gives 155.
                    int fbR = fbDiv * ((mv) & 0xFF) / 255;
                    int fbG = fbDiv * ((mv >>> 8) & 0xFF) / 255;
                    int fbB = fbDiv * ((mv >>> 16) & 0xFF) / 255;

                    fbR = (fbR) > 255 ? 0 : 255 - fbR;
                    fbG = (fbG) > 255 ? 0 : 255 - fbG;
                    fbB = (fbB) > 255 ? 0 : 255 - fbB;

                    // Source 100, destination 200 and mask 100 give (100 * 255 + 200 * 155 + 127)
                    // / 255 = 56627 / 255 = 222. Sums above 255 are capped, and the +127 rounds to
                    // the nearest value.
                    int dr = ((sv & 0xFF) * faR + (dv & 0xFF) * fbR + 127) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }
                    int dg = (((sv >>> 8) & 0xFF) * faG + ((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    int db = (((sv >>> 16) & 0xFF) * faB + ((dv >>> 16) & 0xFF) * fbB + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    // Written back in destination byte order with the top byte zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                }
            }
        }
    }

}
