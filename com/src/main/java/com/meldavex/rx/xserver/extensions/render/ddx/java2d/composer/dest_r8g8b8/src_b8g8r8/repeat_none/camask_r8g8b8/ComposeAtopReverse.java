/*
 * Scales each destination channel by its mask channel, rounding to nearest, within the clip region
 * limited to the source rectangle moved into destination space. Source pixels are never read; the
 * source drawable and its surface translation only set how far the area extends. Clipping and mask
 * indexing follow the same steps as the other composers in these packages. Mask red is taken from
 * bits 16 to 23 and mask blue from the low byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none.camask_r8g8b8;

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

public class ComposeAtopReverse implements IComposer
{
    /**
     * Mask image kept from construction; compose reads its pixels through getData and needs an
     * int-backed raster for the DataBufferInt cast.
     */
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the drawable's whole extent is the region.
        if(dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset is folded into the destination, e.g. srcY -2 with dstY 5
        // becomes 0 and 7.
        if(srcX < 0)
        {
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;

        for(Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();

            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamping to the shifted source edges may leave an empty box, which then writes
            // nothing.
            if((dx1 < srcX+toDestX))
            {
                dx1 = srcX+toDestX;
            }
            if((dy1 < srcY+toDestY))
            {
                dy1 = srcY+toDestY;
            }
            if((dx2 > srcX2+toDestX))
            {
                dx2 = srcX2+toDestX;
            }
            if((dy2 > srcY2+toDestY))
            {
                dy2 = srcY2+toDestY;
            }
            
            for(int y = dy1; y < dy2; ++y)
            {
                int dstix = y*dstStride+dx1;
                // Mask rows are counted from the adjusted dstY, not from the surface origin.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for(int x = dx1; x < dx2; ++x)
                {
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];

                    int fbR = (mv>>>16) & 0xFF;
                    int fbG = (mv>>>8) & 0xFF;
                    int fbB = mv & 0xFF;

                    // Destination red 200 with mask red 64 gives (12800 + 127) / 255 = 50; a mask
                    // of 255 keeps the channel and a mask of 0 clears it.
                    int dr = ((((dv>>>16) & 0xFF)*fbR+0x7F)/0xFF);
                    int dg = ((((dv>>>8) & 0xFF)*fbG+0x7F)/0xFF);
                    int db = (((dv & 0xFF)*fbB+0x7F)/0xFF);

                    // Only 24 bits are assembled, so the top byte becomes zero.
                    dstRawStorage[dstix] = (dr << 16 | dg << 8 | db);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
