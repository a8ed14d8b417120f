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
 *  PictOpConjointOver - only with src (non-mask) argb
 *
 *  faR = mask.alpha/mask.red
 *  faG = mask.alpha/mask.green
 *  faB = mask.alpha/mask.blue
 *  fA = mask.alpha * src.alpha
 *
 *  ca = 1-(mask.alpha/mask.red); cb = !(mask.alpha/mask.red )
 *                              ; cc = !(mask.alpha/mask.green)
 *                              ; cd = !(mask.alpha/mask.green)
 *
 *  upper = 1.0 = 0xff
 */
public class ComposeConjointOver implements IComposer
{
    /**
     * Component-alpha mask, aligned with destination (dstX, dstY) after negative source offsets
     * are folded in.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    /**
     * Blends source over destination: the source channel scaled by the mask channel plus the
     * destination channel scaled by 255 minus the mask channel, clamped to 255. The top byte of
     * each written pixel becomes 0.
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
        // one image width apart.
        final int[] maskRawStorage = maskBuffer.getData();
        final int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null)
        {
            // With no clip, the whole drawable extent is used.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // origin of the rendering area in the src/mask surfaces coordinate system
        if(srcX < 0){ dstX -= srcX; srcX = 0;} // make srcX = 0, we are entering the area to the right
        // Example: srcX = -5 and dstX = 10 become srcX = 0 and dstX = 15, so the same pixels stay
        // paired.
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
            // earliest and ends at the source extent. Boxes emptied here are skipped by the loop
            // bounds.
            if(dBoxY1 < srcToDestY + srcY) { dBoxY1 = srcToDestY + srcY;}
            if(dBoxX2 > sExtentX2 + srcToDestX) { dBoxX2 = sExtentX2 + srcToDestX;}
            if(dBoxY2 > sExtentY2 + srcToDestY) { dBoxY2 = sExtentY2 + srcToDestY;}

            for(int y = dBoxY1; y < dBoxY2; y++)
            {
                // The source index is the destination minus the shift, and the mask index is
                // measured from (dstX, dstY). All three advance together along the row.
                srcIndex = (((y - srcToDestY) * srcStride) + (dBoxX1 - srcToDestX));
                dstIndex = (y * dstStride) + dBoxX1;
                maskIndex = ((y - dstY) * maskStride) + (dBoxX1 - dstX);

                for(int x = dBoxX1 ; x < dBoxX2; x++)
                {

                    int src = srcRawStorage[srcIndex];
                    // The destination is read here because it contributes to the blend.
                    int dst = dstRawStorage[dstIndex];
                    int mask = maskRawStorage[maskIndex];

/**
 *
 *  ca = 1-(mask.alpha/mask.red); cb = !(mask.alpha/mask.red )
 *                              ; cc = !(mask.alpha/mask.green)
 *                              ; cd = !(mask.alpha/mask.green)
 *
 */


                    // Red
                    int fbDivR = (mask >>> 16) & 0xff;
                    // The channel is masked to 8 bits, so the else branch runs and the factor is
                    // 255 minus the mask channel. Mask red 64 gives 191. Mask red is in bits
                    // 16-23.
                    int fbR = (0xff * (0x00ff & (mask >>> 16)))/0xff;
                    if(fbDivR > 0xff)
                    {
                        fbR = 0x00;
                    }
                    else
                    {
                        fbR =  0xff - fbR;
                    }

                    // Green
                    int fbDivG = (mask >>> 8) & 0xff;
                    int fbG = (0xff * (0x00ff & (mask >>> 8)))/0xff;
                    if(fbDivG > 0xff)
                    {
                        fbG = 0x00;
                    }
                    else
                    {
                        fbG =  0xff - fbG;
                    }

                    // Blue
                    int fbDivB = mask & 0xff;
                    int fbB = (0xff * (0x00ff & (mask)))/0xff;
                    if(fbDivB > 0xff)
                    {
                        fbB = 0x00;
                    }
                    else
                    {
                        fbB =  0xff - fbB;
                    }


/**
 *  r = (sr * mask.red + min((dst.red   ) * fbR, 255))
 *  g = (sg * mask.green + min((dst.green   ) * fbG, 255))
 *  b = (sb * mask.blue + min((dst.blue ) * fbB, 255))
 *
 */

                    // Extract
                    int r = (((src & 0xff) * fbDivR ) + ((dst & 0xff ) * fbR) + (0xff - 1)/2) /0xff ;
                    // The source is scaled by the mask channel and the sum is clamped to 255.
                    // Example: source 200, mask 64, destination 100 and factor 191 give (12800
                    // + 19100 + 127) / 255 = 125.
                    if(r > 0xff){ r = 0xff;}
                    int g = (((src >>> 8 & 0xff) * fbDivG ) + ((dst >>> 8 & 0xff ) * fbG) + (0xff - 1)/2) /0xff ;
                    if(g > 0xff){g = 0xff;}
                    int b = (((src >>> 16 & 0xff) * fbDivB ) + ((dst >>> 16 & 0xff ) * fbB) + (0xff - 1)/2) /0xff ;
                    if(b > 0xff){b = 0xff;}

                    // Merge
                    dstRawStorage[dstIndex] = b << 16 | g << 8 | r;

                    // All three indexes advance together so source, destination and mask stay on
                    // the same pixel.
                    srcIndex++;
                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
