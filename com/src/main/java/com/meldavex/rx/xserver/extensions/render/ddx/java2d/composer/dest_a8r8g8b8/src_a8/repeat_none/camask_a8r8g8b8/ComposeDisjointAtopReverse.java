/*
 * Composites an alpha-only source through a component-alpha ARGB mask onto a packed ARGB
 * destination in place, using a disjoint rule. The source factor is the room the destination
 * leaves, capped at one, and the destination factor grows with the source's coverage. compose
 * shifts a negative source origin onto the destination, clamps each destination clip box to the
 * offset source extent, and steps the source, destination and mask indices in parallel. For each
 * pixel, the new alpha sums both weighted alphas, and each destination colour byte is scaled by
 * its channel's destination factor, with no colour from the source.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_a8r8g8b8;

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
 * Disjoint Atop Reverse compositor for CA Mask usecases.
 */
public class ComposeDisjointAtopReverse implements IComposer {

    /**
     * Per-channel coverage mask; its int rows are one image width apart, and its origin sits at
     * the destination origin.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means compositing over the destination drawable's full extents.
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Shifting the destination by the source's negative overshoot keeps them aligned, so srcX
        // -1 with dstX 0 becomes srcX 0 with dstX 1.
        if (srcX<0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY<0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // The source extent ends at its drawable size, offset by the source picture's surface
        // translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;

        for(Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Damage isn't always that big
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            // If clamping empties a box, no rows or columns are visited.
            for (int y = dy1; y < dy2; y++) {
                int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
                int dstix = y * dstStride + dx1;
                // Mask coordinates are relative to the adjusted destination origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    // Java bytes are signed, hence the 0xff masks on every use of sv.
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The alpha divisor is the rounded product of source alpha and mask alpha; the
                    // colour divisors are the mask channels alone.
                    int faDivA = (((sv & 0xff)*(mv >>> 24) + 127) / 255);
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = mv & 0xff;

                    // Destination alpha is one channel, so all four start as the same 255 - dA.
                    int a = 255 - (dv >>> 24);
                    int r = 255 - (dv >>> 24);
                    int g = 255 - (dv >>> 24);
                    int b = 255 - (dv >>> 24);

                    // fa = min(1, (1 - dA)/m) is capped, not inverted, m being sv times the mask
                    // alpha for faA. A zero m gives fa 255, and an opaque destination gives fa 0.
                    int faA = (faDivA == 0) ? Integer.MAX_VALUE : ((255*a) / faDivA);
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : ((255*r) / faDivR);
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : ((255*g) / faDivG);
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : ((255*b) / faDivB);
                    if (faA > 255) faA = 255;
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    // fb = 1 - min(1, (1 - s*m)/dA). A zero destination alpha forces fb to 0.
                    int fbDiv = dv >>> 24;
                    // These are the numerators for fb: 255 minus the rounded source-times-mask
                    // coverage of each channel.
                    a = 255 - (((sv & 0xff)*(mv >>> 24) + 127) / 255);
                    r = 255 - (((sv & 0xff)*((mv>>>16) & 0xff) + 127) / 255);
                    g = 255 - (((sv & 0xff)*((mv>>>8) & 0xff) + 127) / 255);
                    b = 255 - (((sv & 0xff)*(mv & 0xff) + 127) / 255);
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : ((255*a) / fbDiv);
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : ((255*r) / fbDiv);
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : ((255*g) / fbDiv);
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : ((255*b) / fbDiv);
                    // With source 128, an opaque mask and an opaque destination, r is 127, fbR is
                    // 127 and fb becomes 128, so red 200 becomes (25600 + 127) / 255 = 100.
                    fbA = (fbA > 255) ? 0 : 255 - fbA;
                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;

                    // The source alpha is scaled by the mask alpha. Source 200, dest alpha 128 and
                    // an opaque mask give fa 161 and fb 146, so da = (32200 + 18688 + 127) / 255 =
                    // 200. The cap handles sums past 255.
                    int da = ((((sv & 0xff)*(mv >>> 24) + 127) / 255)*faA + (dv>>>24)*fbA + 127) / 255;
                    if (da > 255)
                        da = 255;
                    int dr = ((dv>>>16) & 0xff)*fbR;
                    // Adding 127 rounds to nearest; a zero factor wipes the channel and a 255
                    // factor keeps it.
                    dr = (dr + 127) / 255;
                    int dg = ((dv>>>8) & 0xff)*fbG;
                    dg = (dg + 127) / 255;
                    int db = (dv & 0xff)*fbB;
                    db = (db + 127) / 255;

                    dstRawStorage[dstix] = da<<24 | dr<<16 | dg<<8 | db;

                    // Each buffer holds one element per pixel, so all three indices advance
                    // together.
                    dstix++;
                    maskix++;
                    srcix++;
                }
            }
        }

    }
}
