/*
 * Scales the red, green and blue bytes of each destination pixel inside the clip region by 255
 * minus one alpha value, the first byte of the source's byte storage, and writes the pixel back
 * with a top byte of 0. The destination's int array and stride come from its surface buffer. A
 * missing clip is replaced by the drawable's extent. The region is then walked box by box and row
 * by row, indexing pixels as y * stride + x with exclusive upper bounds.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointXor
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
        // The source storage must be a byte array with at least one element; only the first copy
        // is read.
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
                final int offset = (y * dstStride + boxX1);
                for (int x  = boxX1, index0 = offset; x < boxX2; x++, index0++)
                {
                    final int old = dstRawStorage[index0];
                    // srcScale becomes Integer.MAX_VALUE for a zero alpha, clamped to 255 below,
                    // and 0 / a = 0 for any other alpha; the test comes first so there is no
                    // division by zero.
                    int srcScale = (source[0] & 0xFF) == 0 ? Integer.MAX_VALUE : 0 / (source[0] & 0xFF);
                    if (srcScale > 255)
                    {
                        srcScale = 255;
                    }

                    // This reduces to 255 - a; for example a = 200 gives 55.
                    int dstScale = (255 * (255 - (source[0] & 0xFF))) /255;
                    if (dstScale > 255)
                    {
                        dstScale = 255;
                    }

                    // The + 127 rounds to nearest: channel 100 with factor 55 gives (5500 + 127) /
                    // 255 = 22.
                    int blue =  ((((old >>> 0) & 0xFF) * dstScale + 127) / 255) ;
                    int green = ((((old >>> 8) & 0xFF) * dstScale + 127) / 255) ;
                    int red =   ((((old >>> 16) & 0xFF) * dstScale + 127) / 255) ;

                    // The result holds only the three colour bytes, so the top byte becomes 0.
                    dstRawStorage[index0] = (red << 16) | (green << 8) | blue;
                }
            }
        }
    }

    
}
