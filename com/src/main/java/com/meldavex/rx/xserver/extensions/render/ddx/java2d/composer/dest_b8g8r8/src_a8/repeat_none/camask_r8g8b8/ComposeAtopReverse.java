/*
 * Scales each channel of a B8G8R8 destination in place by the matching R8G8B8 mask channel times
 * the a8 source alpha. compose fetches the three pixel arrays and folds a negative source origin
 * into the destination origin. It then trims every destination clip box to the source rectangle
 * placed on the destination, and walks rows and columns writing each rounded product back.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_r8g8b8;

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
 * Same pixel layout and clipping as the forward atop composer, but each destination channel is
 * scaled by the mask channel times the source alpha rather than its inverse.
 */
public class ComposeAtopReverse implements IComposer
{
    /**
     * Mask with red in bits 16-23, green in 8-15 and blue in 0-7; its pixel (0,0) sits over
     * destination (dstX, dstY) after any origin shift.
     */
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if(dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves to 0 and pushes the destination origin by the same
        // amount, e.g. srcX = -3 with dstX = 10 becomes srcX = 0, dstX = 13; the mask origin
        // follows because mask indices use the adjusted dstX.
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

        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding toDestX maps a source x to a destination x and subtracting it maps back, so srcX
        // + toDestX equals dstX.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for(Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trim the box to the source rectangle on the destination: with dstX = 13, srcX = 0
            // and srcX2 = 50, columns run from 13 up to but not including 63. A box left empty
            // runs no rows.
            if(dx1 < srcX + toDestX)
            {
                dx1 = srcX + toDestX;
            }

            if(dy1 < srcY + toDestY)
            {
                dy1 = srcY + toDestY;
            }

            if(dx2 > srcX2 + toDestX)
            {
                dx2 = srcX2 + toDestX;
            }

            if(dy2 > srcY2 + toDestY)
            {
                dy2 = srcY2 + toDestY;
            }

            for(int y = dy1;y < dy2;y++)
            {
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for(int x = dx1;x < dx2;x++)
                {
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];
                    // & 0xff turns the signed byte into 0..255; the source index is recomputed
                    // from the destination position for each pixel.
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

                    // A mask of 255 under an opaque source keeps a channel, and 0 clears it.
                    int fbR = ((sa * ((mv >>> 16) & 0xFF) + 127) / 255);
                    int fbG = ((sa * ((mv >>> 8) & 0xFF) + 127) / 255);
                    int fbB = ((sa * (mv & 0xFF) + 127) / 255);



                    ////////////////////////////////////////////////////////////////////////
                    ///////////////////// Do the actual atop composition ///////////////////
                    ////////////////////////////////////////////////////////////////////////

                    int dr = (((dv & 0xFF) * fbR + 0x7f) / 255);
                    // Rounded scaling: c = 100, f = 51 (mask 51, opaque source) gives (5100 + 127)
                    // / 255 = 20.
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7f) / 255;
                    int db = (((dv >>> 16) & 0xFF) * fbB + 0x7f) / 255;


                    // Repack with blue in bits 16-23, green in 8-15 and red in 0-7, writing the
                    // top byte as zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
