/*
 * Multiplies the red, green and blue bytes of each destination pixel inside the clip region by 255
 * minus one alpha value, the first byte of the source's byte storage, divided by 255. The pixel is
 * written back with a top byte of 0. An alpha of 0 keeps the colour and 255 clears it. The
 * destination's int array and stride come from its surface buffer, a missing clip becomes the
 * drawable's extent, and boxes are walked row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOutReverse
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
        // The source storage must be a byte array with at least one element.
        byte source = srcRawStorage[0];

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
                // Pixels are indexed as y * stride + x, with exclusive X2 and Y2.
                final int offset = (y * dstStride + boxX1);
                for (int x  = boxX1, index0 = offset; x < boxX2; x++, index0++)
                {
                    final int old = dstRawStorage[index0];
                    // The mask maps the signed byte to 0..255 first, so the factor stays within
                    // 0..255; a = 128 gives 127.
                    final int dstScale = 255 - (source & 0xFF);

                    // The + 127 rounds to nearest: channel 200 with factor 127 gives (25400 + 127)
                    // / 255 = 100.
                    int blue =  ((((old >>> 0) & 0xFF) * dstScale + 127) / 255) & 0xFF;
                    int green = ((((old >>> 8) & 0xFF) * dstScale + 127) / 255)  & 0xFF;
                    int red =   ((((old >>> 16) & 0xFF) * dstScale + 127) / 255)  & 0xFF;

                    // The old top byte is dropped and written as 0.
                    dstRawStorage[index0] = (red << 16) | (green << 8) | blue;
                }
            }
        }
    }

    
}
