/*
 * Composites a b8g8r8 source onto an a8r8g8b8 destination through a per-channel b8g8r8 mask,
 * replacing each covered destination pixel in place. compose trims each destination clip box to
 * the source's extent, then for each pixel builds one factor per channel from the destination
 * alpha and the mask channel. Only the source colour is scaled by that factor; the destination
 * colour is not carried into the result, and only its alpha feeds the factors.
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

public class ComposeDisjointIn implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The casts need int-array storage for both surfaces; other storage types fail here with a
        // ClassCastException.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // If the clip was set to screen, mimic the operation
        // by using the entire surface region.
        if (dstClipOnSurface == null) {
            // With no clip, a region covering the destination drawable's extents is used, so every
            // box below comes from that area.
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
        // srcX2 and srcY2 are the source's far edges including the surface translation; toDestX
        // and toDestY are added to a source coordinate to give the destination one.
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
                // The mask is addressed from the adjusted destination origin, so mask pixel (0,0)
                // pairs with destination (dstX, dstY) and source (srcX, srcY).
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
                    // A raw colour factor is 255*(255-destination alpha)/mask channel, or
                    // MAX_VALUE for a zero mask channel; destination alpha 100 with mask green 255
                    // gives 155.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivR; // R
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivG; // G
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivB; // B
                    // faDes channels can not exceed 255
                    // highbyte is alpha
                    faA = (faA > 255) ? 0 : 255 - faA;
                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;

                    // Each source channel is scaled by its factor with (v*f + 127)/255 rounding,
                    // e.g. red 200 with factor 100 gives 78; no product passes 255, so no clamp is
                    // needed. The low source byte is red and lands in bits 16-23.
                    int daA = faA;
                    int daR = ((sv & 0xff) * faR + 127) / 255;
                    int daG = ((sv >>> 8) & 0xff) * faG + 127;
                    daG = daG / 255;
                    int daB = ((sv >>> 16) & 0xff) * faB + 127;
                    daB = daB / 255;

                    dstRawStorage[dstix] = (daA << 24) | (daR << 16) | (daG << 8) | daB;
                }
            }
        }
    }
}
