/*
 * Scales each destination pixel of a 24-bit surface in place by 255 minus a per-channel mask, so
 * the mask removes destination color where it is high. compose reads destination and mask pixels
 * only. The source picture's size and translation still bound every clip box, so nothing outside
 * the source footprint changes.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeOutReverse implements IComposer {

    /**
     * The red, green and blue bytes of each mask pixel are inverted into destination factors, one
     * per channel.
     */
    private final BufferedImage maskImage;

    public ComposeOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The mask needs a DataBufferInt, or the cast fails. The stride equals the image width, so
        // the mask is assumed unpadded.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip widens the work to the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //Complete clip to source surface size
        if (srcX < 0) {
            // Shifting dstX with srcX keeps the source-to-destination offset; the destination
            // start moves right by the same amount.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source contributes only these bounds; none of its pixels are read.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = (int) box.getX1();
            int dy1 = (int) box.getY1();
            int dx2 = (int) box.getX2();
            int dy2 = (int) box.getY2();

            // Each box is clamped to the destination area under the source. An inverted box
            // afterwards leaves the row loop empty.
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

            for (int y = dy1; y < dy2; y++) {
                // The destination index is in surface coordinates, while the mask index counts
                // from (dstX, dstY); both advance by one per column.
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Mask 0 gives fb 255 and keeps the channel: (255d + 127)/255 = d. Mask 255
                    // gives fb 0 and clears it.
                    int fbR = 0x000000ff - ((mv >>> 16) & 0x000000ff);
                    int fbG = 0x000000ff - ((mv >>>  8) & 0x000000ff);
                    int fbB = 0x000000ff - ((mv >>>  0) & 0x000000ff);

                    // With dv 200 and mask 64 (fb 191): (38200 + 127)/255 = 150. The sum cannot
                    // exceed 65152, so the result stays within 255.
                    int dr = ((((dv >>> 16) & 0x000000ff) * fbR + 0x0000007f) / 0x000000ff);
                    int dg = ((((dv >>>  8) & 0x000000ff) * fbG + 0x0000007f) / 0x000000ff);
                    int db = ((((dv >>>  0) & 0x000000ff) * fbB + 0x0000007f) / 0x000000ff);

                    // The top byte is written as 0, so upper bits of the old pixel are lost.
                    dstRawStorage[dstix] = (dr << 16) |
                            (dg << 8) |
                            (db << 0);
                }
            }

        }
    }
}
