/*
 * Composites an alpha-only source through a component-alpha ARGB mask onto a packed ARGB
 * destination in place, following a disjoint atop rule. The source factor grows with the
 * destination's coverage, and the destination factor is the room the source leaves, capped at one.
 * compose moves a negative source origin onto the destination, clamps each destination clip box to
 * the offset source extent, and walks source, destination and mask with parallel indices. For each
 * pixel it derives per-channel factors from inverted alphas, sums the weighted alphas into the new
 * destination alpha, and scales each destination colour byte by its channel's destination factor.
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
 * Disjoint Atop compositor for CA Mask usecases.
 */
public class ComposeDisjointAtop implements IComposer{

    /**
     * Per-channel coverage mask read as packed ints, with rows one image width apart, aligned with
     * the destination origin.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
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

        // A null clip is replaced by a region covering the whole destination drawable.
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // srcX -4 with dstX 20 becomes srcX 0 with dstX 24, so source and destination stay paired.
        if (srcX<0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY<0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Offset added to source coordinates to reach destination ones; the clamps below confine
        // each box to the source extent in destination space.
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

            // A box clamped to nothing gives no iterations.
            for (int y = dy1; y < dy2; y++) {
                int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    // The source byte is read signed; the 0xff mask on each use gives 0..255.
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // faDivA is source alpha times mask alpha, rounded; the colour divisors are
                    // the bare mask channels.
                    int faDivA = (((sv & 0xff)*(mv >>> 24) + 127) / 255);
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = mv & 0xff;

                    // Destination alpha is a single channel, so all four inverted values start
                    // equal; they are reused below for the fb numerators.
                    int a = 255 - (dv >>> 24);
                    int r = 255 - (dv >>> 24);
                    int g = 255 - (dv >>> 24);
                    int b = 255 - (dv >>> 24);

                    // fa = 1 - min(1, (1 - dA)/m), m being sv times the mask alpha for faA. An
                    // opaque destination gives fa 255, and a zero m gives fa 0.
                    int faA = (faDivA == 0) ? Integer.MAX_VALUE : ((255*a) / faDivA);
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : ((255*r) / faDivR);
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : ((255*g) / faDivG);
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : ((255*b) / faDivB);
                    faA = (faA > 255) ? 0 : 255 - faA;
                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;

                    // fb = min(1, (1 - s*m)/dA) is capped at 255, not inverted. A zero destination
                    // alpha therefore yields fb 255.
                    int fbDiv = dv >>> 24;
                    // Each numerator is 255 minus the rounded product of source alpha and that
                    // mask channel, so it drops to 0 where source and mask are both opaque.
                    a = 255 - (((sv & 0xff)*(mv >>> 24) + 127) / 255);
                    r = 255 - (((sv & 0xff)*((mv>>>16) & 0xff) + 127) / 255);
                    g = 255 - (((sv & 0xff)*((mv>>>8) & 0xff) + 127) / 255);
                    b = 255 - (((sv & 0xff)*(mv & 0xff) + 127) / 255);
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : ((255*a) / fbDiv);
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : ((255*r) / fbDiv);
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : ((255*g) / fbDiv);
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : ((255*b) / fbDiv);
                    // With destination alpha 128, source 100 and mask red 255, r is 155 and fbR =
                    // 39525 / 128 = 308, capped to 255, so red is kept.
                    if (fbA > 255) fbA = 255;
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // The source alpha is scaled by the mask alpha. The sum can exceed 255, hence
                    // the cap. Source 255, dest alpha 255 and mask
                    // alpha 255 give fa 255, fb 0 and da (65025 + 127) / 255 = 255.
                    int da = ((((sv & 0xff)*(mv >>> 24) + 127) / 255)*faA + (dv>>>24)*fbA + 127) / 255;
                    if (da > 255)
                        da = 255;
                    // Adding 127 before dividing by 255 rounds to nearest; the source contributes
                    // no colour.
                    int dr = ((dv>>>16) & 0xff)*fbR;
                    dr = (dr + 127) / 255;
                    int dg = ((dv>>>8) & 0xff)*fbG;
                    dg = (dg + 127) / 255;
                    int db = (dv & 0xff)*fbB;
                    db = (db + 127) / 255;

                    dstRawStorage[dstix] = da<<24 | dr<<16 | dg<<8 | db;

                    // Indices advance in step because each buffer stores one element per pixel.
                    dstix++;
                    maskix++;
                    srcix++;
                }
            }
        }

    }
}
