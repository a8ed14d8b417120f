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
 * Composes onto a destination whose pixels hold blue in bits 16-23, green in 8-15 and red in 0-7.
 * Each destination channel is weighted by the matching channel of an R8G8B8 component mask times
 * the source alpha. The a8 source has no colour, so only the destination term is computed.
 */
public class ComposeAtop implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage)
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

        // BufferedImage.getData() copies the whole image, so each call reads a fresh snapshot. The
        // cast needs an int-backed mask, and the stride assumes rows of exactly getWidth() ints.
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

        // A negative source origin is moved into the source by shifting the destination the same
        // way: srcX = -3, dstX = 10 becomes srcX = 0, dstX = 13.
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

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for(Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip the box to the source rectangle mapped into destination space. A box wholly
            // outside ends with dx1 >= dx2 or dy1 >= dy2, and the loops do nothing.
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
                // Mask offsets are relative to (dstX, dstY), and the clip above keeps them
                // non-negative. The mask must reach dx2 - dstX and dy2 - dstY, or the array access
                // throws.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for(int x = dx1;x < dx2;x++)
                {
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

                    // The destination factor is 255 minus the mask channel times the source alpha:
                    // a mask of 255 under an opaque source clears the channel, and 0 keeps it.
                    int fbR = (255 - ((sa * ((mv >>> 16) & 0xFF) + 127) / 255));
                    int fbG = (255 - ((sa * ((mv >>> 8) & 0xFF) + 127) / 255));
                    int fbB = 255 - ((sa * (mv & 0xFF) + 127) / 255);



                    // the a8 source has no colour, so only the destination term remains

                    ////////////////////////////////////////////////////////////////////////
                    ///////////////////// Do the actual atop composition ///////////////////
                    ////////////////////////////////////////////////////////////////////////

                    int dr = (((dv & 0xFF) * fbR + 0x7f) / 255);
                    // (c * f + 127) / 255 rounds to nearest: c = 200, f = 128 gives 25727 / 255 =
                    // 100.
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7f) / 255;
                    int db = (((dv >>> 16) & 0xFF) * fbB + 0x7f) / 255;

                    // Channels go back in the same B, G, R order, and the top byte is written as
                    // zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
