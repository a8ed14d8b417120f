/*
 * Scales each destination pixel's red, green and blue bytes inside the clip region by 255 minus
 * one alpha value, the first byte of the source's byte storage, and writes the top byte as 0. An
 * alpha of 255 turns the pixel to 0 and an alpha of 0 leaves the colour as it was. It takes the
 * int array and stride from the destination's surface buffer, falls back to the drawable's extent
 * when no clip is given, and walks boxes row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOver
implements IComposer
{
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY,
                        final int dstX, final int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
        // Only the first of these four copies is read below.
        byte[] source = { srcRawStorage[0], srcRawStorage[0], srcRawStorage[0], srcRawStorage[0] } ;

        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface)
        {

            int boxX1 = box.getX1();
            int boxY1 = box.getY1();
            int boxX2 = box.getX2();
            int boxY2 = box.getY2();
            for (int y = boxY1; y < boxY2; y++)
            {
                // Box coordinates index the buffer directly as y * stride + x, and the upper
                // bounds are exclusive.
                final int offset = (y * dstStride + boxX1);
                for (int x  = boxX1, index0 = offset; x < boxX2; x++, index0++)
                {
                    final int old = dstRawStorage[index0];

                    int dstScale = 0;

                    // Since 255 * k / 255 equals k exactly, this is 255 - a, between 0 and 255; a
                    // = 0 gives 255 and a = 255 gives 0.
                    dstScale = (255 * (255 - (source[0] & 0xFF))) /255;
                    if (dstScale > 255)
                    {
                        dstScale = 255;
                    }

                    // With factor 255, (c * 255 + 127) / 255 returns c unchanged; the largest
                    // result, (255 * 255 + 127) / 255, is 255, so each channel fits in its byte
                    // without a mask.
                    int blue =  ((((old >>> 0) & 0xFF) * dstScale + 127) / 255) ;
                    int green = ((((old >>> 8) & 0xFF) * dstScale + 127) / 255) ;
                    int red =   ((((old >>> 16) & 0xFF) * dstScale + 127) / 255) ;

                    // The top byte of old is not carried over and is written as 0.
                    dstRawStorage[index0] = (red << 16) | (green << 8) | blue;
                }
            }
        }
    }

    
}
