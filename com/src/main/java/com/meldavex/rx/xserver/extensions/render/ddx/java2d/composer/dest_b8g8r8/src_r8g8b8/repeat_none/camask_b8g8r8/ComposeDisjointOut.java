/*
 * Fills each box of the destination clip region, after trimming it to the source's extent, with
 * values computed from the source and mask pixels. compose reads the destination, source and mask
 * as int arrays and moves negative source offsets onto the destination offsets. It then steps
 * three running indices along each row, with the source shifted by (dstX - srcX, dstY - srcY) and
 * the mask anchored at (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_b8g8r8;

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
 * Composer for a b8g8r8 destination: each output channel is the r8g8b8 source channel weighted by
 * the matching mask channel where that mask channel is zero, and 0 where it is nonzero, so always
 * 0. Earlier destination contents are never read.
 */
public class ComposeDisjointOut implements IComposer {

    /**
     * Must be backed by a DataBufferInt; its width is used as its row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        // dest
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must be int-backed, or this cast throws a ClassCastException.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // src
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // mask
        int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the destination drawable's full extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // For srcX = -4, dstX = 6 this gives srcX 0, dstX 10; toDestX stays 10, so each source
        // column still pairs with the same destination column.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // Source columns read are kept within [srcX, width + translation.x), and rows likewise
        // within [srcY, height + translation.y).
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // A source column c lands on destination column c + toDestX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // clamp src box to srcPicture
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

            // If clamping leaves an empty box, nothing in it is written.
            for (int y = dy1; y < dy2; y++) {

                // Source row and column are the destination ones minus toDestY and toDestX.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // The clamp keeps dx1 >= dstX and dy1 >= dstY, so the mask row and column are
                // never negative.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];

                    int mv = maskRawStorage[maskix];
                    // Mask channels use the b8g8r8 order, with red in the low byte.
                    int faDivR = (mv & 0x000000FF);
                    int faDivG = (mv & 0x0000FF00) >>> 8;
                    int faDivB = (mv & 0x00FF0000) >>> 16;

                    // A zero mask channel gives MAX_VALUE, which is clamped below to 0xFF and
                    // keeps the source weighted by that zero mask, which is 0. Any other mask value
                    // gives 0/m = 0 and writes 0. For example, mask G 0 and mask G 1 both give 0.
                    int faR = (faDivR == 0 ? Integer.MAX_VALUE : (0 / faDivR));
                    int faG = (faDivG == 0 ? Integer.MAX_VALUE : (0 / faDivG));
                    int faB = (faDivB == 0 ? Integer.MAX_VALUE : (0 / faDivB));
                    // fr=1
                    if (faR > 0xFF) {
                        faR = 0xFF;
                    }
                    if (faG > 0xFF) {
                        faG = 0xFF;
                    }
                    if (faB > 0xFF) {
                        faB = 0xFF;
                    }

                    // split channels
                    int sR = (sv & 0x00FF0000) >>> 16;
                    int sG = (sv & 0x0000FF00) >>> 8;
                    int sB = (sv & 0x000000FF);

                    // out
                    int dr = ((sR * faDivR * faR / 0xFF) + 0x7F) / 0xFF;
                    int dg = ((sG * faDivG * faG / 0xFF) + 0x7F) / 0xFF;
                    int db = ((sB * faDivB * faB / 0xFF) + 0x7F) / 0xFF;

                    // store
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    // next
                    dstix++;
                    // All three indices move together and are rebuilt from y at the next row.
                    srcix++;
                    maskix++;
                }
            }
        }
    }
}
