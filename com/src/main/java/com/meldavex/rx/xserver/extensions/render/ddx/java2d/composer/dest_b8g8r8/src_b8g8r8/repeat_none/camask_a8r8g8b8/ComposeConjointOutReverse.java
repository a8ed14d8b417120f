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
 *
 *  fa = ca = 0; cb = !(mask.alpha/mask.red ) ; cc = !(mask.alpha/mask.green); cd = !(mask.alpha/mask.blue);
 *
 *  upper = 1.0 = 0xff
 */
public class ComposeConjointOutReverse implements IComposer
{
    /**
     * Component-alpha mask, aligned with destination (dstX, dstY) after negative source offsets
     * are folded in.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    /**
     * Scales the destination in place by the inverted mask channels. Source pixels are never read;
     * the source only bounds the area via its size and translation.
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
        // getData() returns a copied raster, so this array is a per-call snapshot with rows one
        // image width apart.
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
            // srcToDestX + srcX equals dstX, so a box is limited to the destination origin and the
            // source extent. A box left with X1 >= X2 draws nothing.
            if(dBoxY1 < srcToDestY + srcY) { dBoxY1 = srcToDestY + srcY;}
            if(dBoxX2 > sExtentX2 + srcToDestX) { dBoxX2 = sExtentX2 + srcToDestX;}
            if(dBoxY2 > sExtentY2 + srcToDestY) { dBoxY2 = sExtentY2 + srcToDestY;}

            for(int y = dBoxY1; y < dBoxY2; y++)
            {
                dstIndex = (y * dstStride) + dBoxX1;
                // Mask coordinates are measured from (dstX, dstY) and stay non-negative after the
                // clamps.
                maskIndex = ((y - dstY) * maskStride) + (dBoxX1 - dstX);

                for(int x = dBoxX1 ; x < dBoxX2; x++)
                {
                    int dst = dstRawStorage[dstIndex];
                    int mask = maskRawStorage[maskIndex];

/**
 *
 * fa      = 0; ca = 0;
 * cb = !(d.alpha/s.red )
 * cc = !(d.alpha/s.green)
 * cd = !(d.alpha/s.blue);
 *
 */

                    // Red
                    int fbR = (0xff * (0x00ff & (mask >>> 16)))/0xff;
                    // The product divided by 255 is the raw mask channel, at most 255, so the
                    // factor becomes 255 minus the channel. Mask red 64 gives 191. Mask red is in
                    // bits 16-23.
                    if(fbR > 0xff)
                    {
                        fbR = 0x00;
                    }
                    else
                    {
                        fbR =  0xff - fbR;
                    }

                    // Green
                    int fbG = (0xff * (0x00ff & (mask >>> 8)))/0xff;
                    if(fbG > 0xff)
                    {
                        fbG = 0x00;
                    }
                    else
                    {
                        fbG =  0xff - fbG;
                    }

                    // Blue
                    int fbB = (0xff * (0x00ff & (mask)))/0xff;
                    if(fbB > 0xff)
                    {
                        fbB = 0x00;
                    }
                    else
                    {
                        fbB =  0xff - fbB;
                    }

/**
 *
 *  R = d.red   * db
 *  G = d.green * dc
 *  B = d.blue  * dd
 *
 */
                    // Extract
                    int r =  (((dst & 0xff ) * fbR) + (0xff - 1)/2) / 0xff ;
                    // Adding 127 rounds to nearest. Destination 200 with factor 191 gives (38200 +
                    // 127) / 255 = 150. Destination red is in the low byte.
                    int g = (((dst >>> 8 & 0xff ) * fbG) + (0xff - 1)/2) / 0xff ;
                    int b = (((dst >>> 16 & 0xff ) * fbB) + (0xff - 1)/2) / 0xff ;

                    // Merge
                    dstRawStorage[dstIndex] = b << 16 | g << 8 | r;

                    // Both indexes advance together along parallel rows.
                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
