package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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
 *
 *  This composer supports the following cases
 *  The destination (the drawable) is depth 24
 *
 *
 *  PictOpConjointOut - only with src (non-mask) argb
 *
 *  faR = mask.alpha/mask.red
 *  faG = mask.alpha/mask.green
 *  faB = mask.alpha/mask.blue
 *  fA = 0;
 *
 *  ca = 1 - (mask.alpha/mask.red); cb = 1-(mask.alpha/mask.green);
 *  cc = 1 - (mask.alpha/mask.blue); cd = 1 - (mask.alpha/mask.alpha)
 *
 *  upper = 1.0 = 0xff - Conjoint must use reduce modulo approximation
 */
public class ComposeConjointOut implements IComposer
{
    /**
     * Component-alpha mask, aligned with destination (dstX, dstY) after negative source offsets
     * are folded in.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    /**
     * Overwrites destination pixels inside both the clip and the source rectangle with the scaled
     * source. The destination is never read, and the top byte of each written pixel becomes 0.
     */
    @Override
    public void compose(
            final Picture srcPicture,
            final Picture dstPicture,
            Region dstClipOnSurface,
            int srcX, int srcY,
            int dstX, int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        // Destination and source storage must be int[]; anything else throws ClassCastException.
        final int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // This is only legal cause alphamask is only supported with integer format
        final DataBufferInt maskBuffer = (DataBufferInt) maskImage.getData().getDataBuffer();
        // getData() returns a copied raster, so the mask is snapshotted on every call. Rows are
        // taken as one image width apart.
        final int[] maskRawStorage = maskBuffer.getData();
        final int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null)
        {
            // With no clip, the whole drawable extent is used.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // origin of the rendering area in the src/mask surfaces coordinate system
        if(srcX < 0){ dstX -= srcX; srcX = 0;} // make srcX = 0, we are entering the area to the right
        // Example: srcX = -5 and dstX = 10 become srcX = 0 and dstX = 15, keeping the same pixel
        // pairing.
        if(srcY < 0){ dstY -= srcY; srcY = 0;} // make srcY = 0, we are entering the area from above, translate dest

        // the extents which the render operation applies to, in the src/mask surfaces coordinate system
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive source limits, shifted by the surface translation.
        final int sExtentX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int sExtentY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // The shift of the origin from src/mask to the dst coordinate system
        int srcToDestX =  dstX - srcX;
        int srcToDestY =  dstY - srcY;

        for(Box dBox : dstClipOnSurface)
        {
            int dBoxX1 = dBox.getX1();
            int dBoxY1 = dBox.getY1();

            int dBoxX2 = dBox.getX2();
            int dBoxY2 = dBox.getY2();

            // Indexes of the current pixel in the source, destination and mask buffers
            int srcIndex;
            int dstIndex;
            int maskIndex;

            // THIS ONLY APPLIES WHEN SRC IS SMALLER or SHIFTED BY DIRTY BOX
            if(dBoxX1 < srcToDestX + srcX) { dBoxX1 = srcToDestX + srcX;}
            // srcToDestX + srcX equals dstX, so a box starts at the destination origin at the
            // earliest and stops at the source extent. Boxes emptied by the clamps are skipped by
            // the loop bounds.
            if(dBoxY1 < srcToDestY + srcY) { dBoxY1 = srcToDestY + srcY;}
            if(dBoxX2 > sExtentX2 + srcToDestX) { dBoxX2 = sExtentX2 + srcToDestX;}
            if(dBoxY2 > sExtentY2 + srcToDestY) { dBoxY2 = sExtentY2 + srcToDestY;}

            for(int y = dBoxY1; y < dBoxY2; y++)
            {
                // The source index is the destination minus the shift, and the mask index is
                // measured from (dstX, dstY).
                srcIndex = (((y - srcToDestY) * srcStride) + (dBoxX1 - srcToDestX));
                dstIndex = (y * dstStride) + dBoxX1;
                maskIndex = ((y - dstY) * maskStride) + (dBoxX1 - dstX);

                for(int x = dBoxX1 ; x < dBoxX2; x++)
                {

                    int src = srcRawStorage[srcIndex];
                    int mask = maskRawStorage[maskIndex];

/**
 *  faR = mask.alpha/mask.red
 *  faG = mask.alpha/mask.green
 *  faB = mask.alpha/mask.blue
 *
 *  ca = 0; cb = !(mask.alpha/mask.red ) ; cc = !(mask.alpha/mask.green); cd = !(mask.alpha/mask.blue);
 *
 *  upper = 1.0 = 0xff
 */
                    int faDivR = (0x00ff & (mask >>> 16));
                    // The mask is a8r8g8b8, with red in bits 16-23 and blue low. Source and
                    // destination keep red in the low byte.
                    int faDivG = (0x00ff & (mask >>> 8));
                    int faDivB = (0x00ff & (mask));

                    // We fake division by zero with integer max
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (0xff * 0xff)/faDivR;
                    // A zero channel would divide by zero, so MAX_VALUE stands for an unbounded
                    // quotient. Example: channel 100 gives 65025 / 100 = 650.
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (0xff * 0xff)/faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (0xff * 0xff)/faDivB;

                    // Cap according to 1.0 approximation
                    faR = faR > 0xff  ?  0 :  0xff - faR;
                    // Quotients above 255 map to 0, and the rest to 255 minus the quotient.
                    // Channel 255 gives 255 and then 0; channel 100 gives 650 and then 0.
                    faG = faG > 0xff  ?  0 :  0xff - faG;
                    faB = faB > 0xff  ?  0 :  0xff - faB;

/**
 *
 *  R = s.red   * faR
 *  G = s.green * faG
 *  B = s.blue  * faB
 *
 */
                    int r = (((src & 0xff) * faR) + (0xff - 1)/2) / 0xff;
                    // Adding 127 rounds to nearest; with a factor of 0 the result is 127 / 255 =
                    // 0.
                    int g = (((src >>> 8 & 0xff) * faG) + (0xff - 1)/2) / 0xff;
                    int b = (((src >>> 16 & 0xff) * faB) + (0xff - 1)/2) / 0xff;

                    // Packs b8g8r8 with red in the low byte.
                    dstRawStorage[dstIndex] = b << 16 | g << 8 | r;

                    srcIndex++;
                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
