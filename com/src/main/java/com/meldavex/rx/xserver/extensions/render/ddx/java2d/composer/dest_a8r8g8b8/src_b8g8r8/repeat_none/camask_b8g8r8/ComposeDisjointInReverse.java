/*
 * Scales an a8r8g8b8 destination in place by a per-channel b8g8r8 mask, using the source picture
 * only for its size and surface translation to bound the area. compose trims each clip box to the
 * source extent placed at the destination origin. For each pixel it then computes one factor per
 * channel from the mask channel and the destination alpha, and multiplies every destination
 * channel, alpha included, by that factor.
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

public class ComposeDisjointInReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        // Only the destination buffer is fetched; source pixels are never read.
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // If the clip was set to screen, mimic the operation
        // by using the entire surface region.
        if (dstClipOnSurface == null) {
            dstClipOnSurface =
                    RegionFactory.getInstance()
                    .createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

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
                int dstix = y * dstStride + dx1;  // clipped x and y
                // Each row's destination and mask indices start at dx1 and advance together, with
                // the mask origin at the adjusted dstX, dstY.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // destination factor divides by the destination alpha
                    int fbDiv = (dv >>> 24);
                    // handle divszero
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : 0 / fbDiv; // A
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
                    int daA = ((((dv >>> 24) * fbA) + 127) / 255);

                    int daR = (((((dv >>> 16) & 0xff) * fbR) + 127) / 255);

                    int daG = ((((dv >>> 8) & 0xff) * fbG) + 127);
                    daG = daG / 255;

                    int daB = (((dv & 0xff) * fbB) + 127);
                    daB = daB / 255;


                    dstRawStorage[dstix] = (daA << 24) | (daR << 16) | (daG << 8) | daB;
                }
            }
        }
    }
}
