/*
 * Blends a source picture into an ARGB destination surface through a per-channel mask, leaving the
 * destination alpha as it was and, per color channel, mixing source weighted by the destination
 * alpha against the mask with destination weighted by the mask's complement against that alpha.
 * compose clips every box of the destination clip region to the mapped source extent, then walks
 * source, destination and mask indices in step along each row and writes each result into the
 * destination array. Unlike the source factors, the destination factors are capped at 255 rather
 * than inverted.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeDisjointAtop implements IComposer
{

    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        int srcStride = srcBuffer.getStorageStride();

        // The mask is read from a copy returned by getData, with its width used as the row stride.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();

        int maskStride = maskImage.getWidth();
        // A missing clip is replaced by the drawable's full extent.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Zeroing a negative source origin and shifting the destination by the same amount
        // preserves which pixels meet.
        if (srcX < 0)
        {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Source-to-destination offset; boxes are trimmed to where mapped source pixels exist.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for (Box box: dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
            for (int y = dy1; y < dy2; y++)
            {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // Mask indices count from the destination origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++)
                {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];
                    int faA;
                    int faR;
                    int faG;
                    int faB;
                    int fbA;
                    int fbR;
                    int fbG;
                    int fbB;
                    int da;
                    int dr;
                    int dg;
                    int db;
                    int faDivA = 255;
                    int faDivR = ((mv >>> 16) & 0xFF);
                    int faDivG = ((mv >>> 8) & 0xFF);
                    int faDivB = ((mv) & 0xFF);
                    // The divisor is always 255, so this is 255 minus destination alpha, and the
                    // inversion below makes faA equal to the destination alpha.
                    faA = ((255 * (255 - ((dv >>> 24)))) / faDivA);
                    // A mask byte of 0 gives MAX_VALUE and a factor of 0; otherwise the uncovered
                    // destination share is divided by the mask byte and inverted when it fits in
                    // 255.
                    faR = (faDivR == 0) ? Integer.MAX_VALUE: ((255 * (255 - ((dv >>> 24)))) / faDivR);
                    faG = (faDivG == 0) ? Integer.MAX_VALUE: ((255 * (255 - ((dv >>> 24)))) / faDivG);
                    faB = (faDivB == 0) ? Integer.MAX_VALUE: ((255 * (255 - ((dv >>> 24)))) / faDivB);

                    faA = (faA > 255) ? 0: 255 - faA;
                    faR = (faR > 255) ? 0: 255 - faR;
                    faG = (faG > 255) ? 0: 255 - faG;
                    faB = (faB > 255) ? 0: 255 - faB;
                    int fbDiv = dv >>> 24;
                    // 0 / alpha is 0 for any nonzero alpha; only a zero alpha gives MAX_VALUE,
                    // which the cap below turns into 255.
                    fbA = (fbDiv == 0) ? Integer.MAX_VALUE: (0 / fbDiv);
                    fbR = (fbDiv == 0) ? Integer.MAX_VALUE: (255 * (255 - ((mv >>> 16) & 0xFF))) / fbDiv;
                    fbG = (fbDiv == 0) ? Integer.MAX_VALUE: (255 * (255 - ((mv >>> 8) & 0xFF))) / fbDiv;
                    fbB = (fbDiv == 0) ? Integer.MAX_VALUE: (255 * (255 - ((mv) & 0xFF))) / fbDiv;

                    // Capping instead of inverting means a zero destination alpha keeps the
                    // destination channels at full weight.
                    fbA = (fbA > 255) ? 255: fbA;
                    fbR = (fbR > 255) ? 255: fbR;
                    fbG = (fbG > 255) ? 255: fbG;
                    fbB = (fbB > 255) ? 255: fbB;
                    // With alpha above 0, fbA is 0 and da equals faA, the destination alpha; with
                    // alpha 0, faA is 0 and the sum is 127 / 255 = 0, so alpha is kept in both
                    // cases.
                    da = ((255 * (faA)) + ((dv >>> 24) * fbA) + 127) / 255;
                    da = (da > 255) ? 255: da;
                    // E.g. destination alpha 255 with mask red 255 gives faR 255 and fbR 0, so dr
                    // is source red; with mask red 0, faR is 0 and fbR 255, so dr stays
                    // destination red.
                    dr = ((((sv >>> 16) & 0xFF) * faR) + (((dv >>> 16) & 0xFF) * fbR) + 127) / 255;
                    dr = (dr > 255) ? 255: dr;

                    dg = ((((sv >>> 8) & 0xFF) * faG) + (((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    dg = (dg > 255) ? 255: dg;

                    db = (((sv & 0xFF) * faB) + (((dv) & 0xFF) * fbB) + 127) / 255;
                    db = (db > 255) ? 255: db;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
