/*
 * Multiplies each destination colour channel by the matching mask channel and writes the result
 * back into the destination's int pixel array. compose reads only the destination and mask pixels.
 * The source picture only bounds the area, through its size and surface translation. It uses the
 * whole drawable when no clip is given and moves a negative source origin onto the destination. It
 * then walks each clip box cut to the source extent and scales every pixel in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeInReverse implements IComposer
{
    /**
     * Per-channel mask: red weight in bits 0-7, green in 8-15 and blue in 16-23, with the image
     * width as row stride.
     */
    private final BufferedImage maskImage;

    public ComposeInReverse(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
       final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

       final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
       final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
       final int dstStride = surfaceBuffer.getStorageStride();

       // The mask array comes from a copied Raster and is only read.
       final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
       final int maskStride = maskImage.getWidth();


       if (dstClipOnSurface == null)
       {
           dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
       }

       // A negative source origin becomes 0 and shifts the destination origin by the same amount,
       // so the covered area starts further in on the destination.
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

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // Clip boxes are cut to the source rectangle mapped through toDestX and toDestY; a box
        // outside it leaves an empty range and changes nothing.
        for (final Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if (dx1 < srcX+toDestX)                     // for srcX == 0, this is dstX
            {
                dx1 = srcX+toDestX;
            }

            if (dy1 < srcY+toDestY)                     // for srcY == 0, this is dstY
            {
                dy1 = srcY+toDestY;
            }

            if (dx2 > srcX2+toDestX)
            {
                dx2 = srcX2+toDestX;
            }

            if (dy2 > srcY2+toDestY)
            {
                dy2 = srcY2+toDestY;
            }


            for (int y=dy1; y<dy2; y++)
            {
                int dstix = (y*dstStride) + dx1;
                // Mask rows count from the destination origin, so the mask must cover the area
                // from (dstX, dstY) onward.
                int maskix = ((y-dstY)*maskStride) + dx1-dstX;

                for (int x=dx1; x<dx2; x++,dstix++,maskix++)
                {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];


                    // The mask is in reversed byte order: the red weight is in the low byte and
                    // blue in bits 16-23.
                    int fbR = mv & 0xFF;
                    int fbG = (mv >>> 8) & 0xFF;
                    int fbB = (mv >>> 16) & 0xFF;



                    // Adding 127 before dividing by 255 rounds x*m/255. Dst 200 with mask 128
                    // gives (25600 + 127)/255 = 100, mask 255 keeps 200, and mask 0 gives 0.
                    int dr = (((dv>>>16)  & 0xFF) * fbR + 127)/255;
                    int dg = (((dv>>>8)  & 0xFF) * fbG + 127)/255;
                    int db = ((dv & 0xFF) * fbB + 127)/255;

                    // The top byte of the destination pixel is written as 0.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
