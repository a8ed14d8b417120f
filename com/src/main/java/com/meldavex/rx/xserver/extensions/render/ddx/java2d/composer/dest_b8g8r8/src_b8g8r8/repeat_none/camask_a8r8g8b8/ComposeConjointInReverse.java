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
 *  PictOpConjointIn - only with src (non-mask) argb
 *
 *  faR = mask.alpha/mask.red
 *  faG = mask.alpha/mask.green
 *  faB = mask.alpha/mask.blue
 *  fA = mask.alpha * src.alpha
 *
 *  ca = 0; cb = mask.alpha/mask.red  ; cc = mask.alpha/mask.green;   cd = mask.alpha/mask.blue;
 *  upper = 1.0 = 0xff
 */
public class ComposeConjointInReverse implements IComposer
{
    /**
     * Component-alpha mask, aligned with destination (dstX, dstY) after negative source offsets
     * are folded in.
     */
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    /**
     * Scales the destination in place by the mask channels. Source pixels are never read; the
     * source only limits the area through its size and translation.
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
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        // Destination storage must be int[]; any other type throws ClassCastException.
        final int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // This is only legal cause alphamask is only supported with integer format
        final DataBufferInt maskBuffer = (DataBufferInt) maskImage.getData().getDataBuffer();
        // getData() returns a copied raster, so this is a per-call snapshot with rows one image
        // width apart.
        final int[] maskRawStorage = maskBuffer.getData();
        final int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null)
        {
            // With no clip, the whole drawable extent is used.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // origin of the rendering area in the src/mask surfaces coordinate system
        if(srcX < 0){ dstX -= srcX; srcX = 0;} // make srcX = 0, we are entering the area to the right
        // Example: srcX = -5 and dstX = 10 become srcX = 0 and dstX = 15.
        if(srcY < 0){ dstY -= srcY; srcY = 0;} // make srcY = 0, we are entering the area from above, translate dest

        // the extents which the render operation applies to, in the src/mask surfaces coordinate system
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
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

            // Indexes of the current pixel in the destination and mask buffers
            int dstIndex;
            int maskIndex;

            // THIS ONLY APPLIES WHEN SRC IS SMALLER or SHIFTED BY DIRTY BOX
            if(dBoxX1 < srcToDestX + srcX) { dBoxX1 = srcToDestX + srcX;}
            // srcToDestX + srcX equals dstX, so a box is cut to start at the destination origin
            // and end at the source extent. A box emptied by these clamps draws nothing.
            if(dBoxY1 < srcToDestY + srcY) { dBoxY1 = srcToDestY + srcY;}
            if(dBoxX2 > sExtentX2 + srcToDestX) { dBoxX2 = sExtentX2 + srcToDestX;}
            if(dBoxY2 > sExtentY2 + srcToDestY) { dBoxY2 = sExtentY2 + srcToDestY;}

            for(int y = dBoxY1; y < dBoxY2; y++)
            {
                dstIndex = (y * dstStride) + dBoxX1;
                // The mask row and column are measured from (dstX, dstY), so both stay
                // non-negative once the box is clamped.
                maskIndex = ((y - dstY) * maskStride) + (dBoxX1 - dstX);

                for(int x = dBoxX1 ; x < dBoxX2; x++)
                {
                    int dst = dstRawStorage[dstIndex];
                    int mask = maskRawStorage[maskIndex];
                    int maxVal = 0xff;

/**
 *  fA = s.alpha
 *
 *  ca = 0; cb = d.alpha   ;  cc = d.alpha;   cd = d.alpha;
 *
 */

                    // Extract
                    int fbR  = (maxVal * (0x00ff & (mask >>> 16)))/maxVal;
                    // Multiplying and then dividing by 255 leaves the channel unchanged, so each
                    // factor is the raw mask channel in 0..255. Mask red sits in bits 16-23, while
                    // destination red is in the low byte.
                    int fbG  = (maxVal * (0x00ff & (mask >>> 8)))/maxVal;
                    int fbB  = (maxVal * (0x00ff & (mask)))/maxVal;

                    // Cap to 1.0 approximation
                    if(fbR > maxVal) fbR = maxVal;
                    if(fbG > maxVal) fbG = maxVal;
                    if(fbB > maxVal) fbB = maxVal;

/**
 *
 *  R = d.red   * db
 *  G = d.green * dc
 *  B = d.blue  * dd
 *
 */
                    // Extract
                    int r =  (((dst & 0xff ) * fbR) + (0xff - 1)/2) / 0xff ;
                    // Adding 127 rounds to nearest. Destination 200 with mask 64 gives (12800 +
                    // 127) / 255 = 50.
                    int g = (((dst >>> 8 & 0xff ) * fbG) + (0xff - 1)/2) / 0xff ;
                    int b = (((dst >>> 16 & 0xff ) * fbB) + (0xff - 1)/2) / 0xff ;

                    // Merge
                    dstRawStorage[dstIndex] = b << 16 | g << 8 | r;

                    // Both indexes advance together because the mask row runs parallel to the
                    // destination row.
                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
