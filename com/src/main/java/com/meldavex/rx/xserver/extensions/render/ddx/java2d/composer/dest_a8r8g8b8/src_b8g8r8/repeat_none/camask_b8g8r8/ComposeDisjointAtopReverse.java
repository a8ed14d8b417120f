/*
 * Composites a b8g8r8 source picture onto an a8r8g8b8 destination through a per-channel b8g8r8
 * mask image held by the composer, writing straight into the destination's int storage. compose
 * trims each box of the destination clip to the area the source covers. For every pixel it then
 * derives a source factor from the destination alpha over the mask channel and a destination
 * factor from the mask channel and the destination alpha. It sums both weighted colours with
 * rounding, clamps each channel to 255 and packs the result back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage) {

        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        // getData copies the whole image into a new Raster, so each call reads a fresh snapshot of
        // the mask; its rows are indexed exactly image-width ints apart.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // If the clip was set to screen, mimic the operation
        // by using the entire surface region.
        if (dstClipOnSurface == null) {
            dstClipOnSurface =
                    RegionFactory.getInstance()
                    .createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to zero and the destination origin is shifted to
        // match, e.g. srcX -3 with dstX 10 becomes srcX 0 and dstX 13, so columns left of the
        // source are skipped.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            // full clipped source, dest and mask rectangle (x1,y1)->(x2,y2)
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // trim clip rectangle to composition area
            if (dx1 < (srcX + toDestX)) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < (srcY + toDestY)) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > (srcX2 + toDestX)) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > (srcY2 + toDestY)) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;  // clipped x and y
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // per-channel divisors taken from the component mask
                    int faDivA = 255;
                    int faDivR = mv & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv >>> 16) & 0xff;
                    // handle divszero
                    int faA = (255 * (255 - (dv >>> 24))) / 255; // A
                    // A colour factor is 255*(255-destination alpha)/mask channel, and a zero mask
                    // channel yields MAX_VALUE, which is clamped to 255 below. Destination alpha
                    // 128 with mask red 255 gives 127, while alpha 0 with mask red 128 gives 508,
                    // clamped to 255.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivR; // R
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivG; // G
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivB; // B
                    // faDes channels can not exceed 255
                    // highbyte is alpha
                    faA = (faA > 255) ? 255 : faA;
                    faR = (faR > 255) ? 255 : faR;
                    faG = (faG > 255) ? 255 : faG;
                    faB = (faB > 255) ? 255 : faB;

                    // destination factor divides by the destination alpha
                    int fbDiv = dv >>> 24;
                    // handle divszero
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * 0) / fbDiv; // A
                    // A zero destination alpha yields MAX_VALUE, which the next block turns into a
                    // factor of 0; otherwise mask red 255 gives a raw 0, and mask red 0 with alpha
                    // 255 gives 255.
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - (mv & 0xff))) / fbDiv; // R
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 8) & 0xff))) / fbDiv; // G
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 16) & 0xff))) / fbDiv; // B

                    // fbDes channels can not exceed 255
                    // highbyte is alpha
                    fbA = (fbA > 255) ? 0 : 255 - fbA;
                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;

                    // compose aaaaaaaa rrrrrrrr gggggggg bbbbbbbb
                    int da = ((255 * faA) + ((dv >>> 24) * fbA) + 127) / 255;
                    if (da > 255) {
                        da = 255;
                    }

                    int dr = (((sv & 0xff) * faR) + (((dv >>> 16) & 0xff) * fbR) + 127) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }
                    int dg = (((sv >>> 8) & 0xff) * faG) + (((dv >>> 8) & 0xff) * fbG) + 127;
                    dg = dg / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    int db = (((sv >>> 16) & 0xff) * faB) + ((dv & 0xff) * fbB) + 127;
                    db = db / 255;
                    if (db > 255) {
                        db = 255;
                    }
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
