/*
 * Composites a source picture onto a 24-bit destination surface through a per-channel mask,
 * writing results straight into the destination's int array. compose first gathers the raw storage
 * of the destination, the source and the mask. It then trims each destination clip box to the
 * rectangle the source lands on and walks that box row by row, with one running index per buffer.
 * In the factor arithmetic, faDiv times fa comes out 0 for every mask value, so each channel
 * becomes the destination channel scaled by 255 minus the mask channel.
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

public class ComposeDisjointXor implements IComposer {

    /**
     * Only bits 16-23, 8-15 and 0-7 of each mask int are read, and each of them weights the
     * matching red, green or blue channel.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast requires int-array storage with one int per pixel; anything else throws
        // ClassCastException before any pixel is written.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // The mask must be backed by a DataBufferInt or this cast throws. Its row stride is taken
        // as the image width, so mask rows must hold no padding.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip stands for the whole destination drawable, so the extents become the single
        // area to composite.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //Complete clip to source surface size
        if (srcX < 0) {
            // Shifting dstX by the same amount leaves toDestX unchanged. With srcX -3 and dstX 10,
            // the values become srcX 0 and dstX 13, and the offset is 13 before and after; only
            // the first three destination columns drop out.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // These are exclusive right and bottom source edges, in the coordinates of srcX and srcY,
        // offset by the surface translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding these offsets maps a source coordinate to a destination coordinate, and
        // subtracting them maps back, as the row setup does.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            // The box coordinates are cast to int, so any fractional part is truncated toward
            // zero.
            int dx1 = (int) box.getX1();
            int dy1 = (int) box.getY1();
            int dx2 = (int) box.getX2();
            int dy2 = (int) box.getY2();

            // Each edge is pulled inside the destination rectangle covered by the source. With
            // dstX 10, srcX 2 and a source 20 wide with no translation, columns clamp to 10..28. A
            // box left with dx1 >= dx2 runs no rows.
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
                // The source starts at its own coordinate (y - toDestY, dx1 - toDestX), the
                // destination at surface coordinate (y, dx1), and the mask relative to (dstX,
                // dstY); x then advances all three together.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Destination has no alpha channel, so (1 - dest alpha) is 0
                    int faDivR = (mv >>> 16) & 0x000000ff;
                    int faDivG = (mv >>>  8) & 0x000000ff;
                    int faDivB = (mv >>>  0) & 0x000000ff;
                    // Dividing 0 gives 0 for any nonzero channel, while a zero channel picks
                    // MAX_VALUE, which is clamped below to 255.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (0 / faDivR);
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (0 / faDivG);
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (0 / faDivB);
                    if (faR > 0xff) {faR = 0xff;}
                    if (faG > 0xff) {faG = 0xff;}
                    if (faB > 0xff) {faB = 0xff;}

                    int fbDiv = 0x000000ff;
                    // Multiplying and dividing by fbDiv cancels, leaving fb as 255 minus the mask
                    // channel, which is within 0..255, so these clamps never change it.
                    int fbR = fbDiv * (0x000000ff - ((mv >>> 16) & 0x000000ff)) / fbDiv;
                    int fbG = fbDiv * (0x000000ff - ((mv >>>  8) & 0x000000ff)) / fbDiv;
                    int fbB = fbDiv * (0x000000ff - ((mv >>>  0) & 0x000000ff)) / fbDiv;
                    if (fbR > 0xff) {fbR = 0xff;}
                    if (fbG > 0xff) {fbG = 0xff;}
                    if (fbB > 0xff) {fbB = 0xff;}

                    // Adding 127 before dividing by 255 rounds to nearest. The source is weighted
                    // by the mask, so with mask red 0 (faR 255, fbR 255), sv 200 and dv 100:
                    // 25627/255 = 100. The sum stays within 255; the clamp only guards.
                    int dr = ((((sv >>> 16) & 0x000000ff) * faDivR * faR / 0x000000ff + ((dv >>> 16) & 0x000000ff) * fbR + 0x0000007f) / 0x000000ff);
                    // With dv 90 and mask 64 (fb 191): (90*191 + 127)/255 = 17317/255 = 67.
                    if (dr > 0xff) {dr = 0xff;}
                    int dg = ((((sv >>>  8) & 0x000000ff) * faDivG * faG / 0x000000ff + ((dv >>>  8) & 0x000000ff) * fbG + 0x0000007f) / 0x000000ff);
                    if (dg > 0xff) {dg = 0xff;}
                    int db = ((((sv >>>  0) & 0x000000ff) * faDivB * faB / 0x000000ff + ((dv >>>  0) & 0x000000ff) * fbB + 0x0000007f) / 0x000000ff);
                    if (db > 0xff) {db = 0xff;}

                    // The top byte is written as 0, so any upper bits of the old destination pixel
                    // are dropped.
                    dstRawStorage[dstix] = (dr << 16) |
                            (dg << 8) |
                            (db << 0);
                }
            }

        }
    }
}
