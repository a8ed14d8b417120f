/*
 * Composites an alpha-only source through a component-alpha ARGB mask onto a packed ARGB
 * destination, writing the results back into the destination array in place. compose first moves a
 * negative source origin onto the destination. It then clamps each box of the destination clip to
 * the area the offset source covers and walks that box row by row with three indices into source,
 * destination and mask. For each pixel it derives a source factor from the destination alpha and
 * the mask-scaled source alpha, adds the weighted source alpha to the destination alpha, and keeps
 * the destination colour bytes.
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
 * Conjoint Over Reverse compositor for CA Mask usecases.
 */
public class ComposeConjointOverReverse implements IComposer{

    /**
     * Mask pixels are packed ints with alpha in the top byte. Rows are taken to be exactly the
     * image width apart, and mask pixel (0,0) lines up with the destination origin.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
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

        // A null clip stands for the whole destination drawable.
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves to zero and shifts the destination by the same amount, so
        // srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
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
        // Offset from source to destination coordinates; the clamps below keep each box inside the
        // source extent mapped into destination space.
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

            // A box that clamping leaves empty or inverted runs no iterations.
            for (int y = dy1; y < dy2; y++) {
                int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    // Java bytes are signed, so each use masks with 0xff: 0xC8 reads as -56 and
                    // becomes 200.
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // For the alpha factor, m is the source alpha times the mask alpha, rounded to
                    // nearest; for the colour factors, m is the mask channel alone.
                    int faDivA = (((sv & 0xff)*(mv >>> 24) + 127) / 255);
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = mv & 0xff;

                    // fa = 1 - min(1, dA/m) in 0..255 units, m being sv times the mask alpha for
                    // faA. A zero m becomes MAX_VALUE, which gives fa 0 and avoids dividing by
                    // zero.
                    int faA = (faDivA == 0) ? Integer.MAX_VALUE : ((255*(dv>>>24)) / faDivA);
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : ((255*(dv>>>24)) / faDivR);
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : ((255*(dv>>>24)) / faDivG);
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : ((255*(dv>>>24)) / faDivB);
                    faA = (faA > 255) ? 0 : 255 - faA;
                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;

                    // Adding 127 rounds to nearest; the source alpha is scaled by the mask alpha.
                    // Source 200, dest alpha 128 and mask alpha 255 give fa 92 and da (18400 +
                    // 32640 + 127) / 255 = 200.
                    int da = ((((sv & 0xff)*(mv >>> 24) + 127) / 255)*faA + 255*(dv>>>24) + 127) / 255;
                    // The cap keeps da within one byte, so da<<24 stays in the alpha position.
                    if (da > 255)
                        da = 255;
                    // Destination colour bytes are repacked untouched; only alpha changes.
                    int dr = (dv>>>16) & 0xff;
                    int dg = (dv>>>8) & 0xff;
                    int db = dv & 0xff;

                    dstRawStorage[dstix] = da<<24 | dr<<16 | dg<<8 | db;

                    // Each buffer holds one element per pixel, so the three indices advance
                    // together.
                    dstix++;
                    maskix++;
                    srcix++;
                }
            }
        }

    }
}
