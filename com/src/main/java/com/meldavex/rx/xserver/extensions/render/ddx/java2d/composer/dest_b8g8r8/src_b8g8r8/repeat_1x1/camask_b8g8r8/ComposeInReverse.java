/*
 * Scales each channel of a 32-bit destination surface by the matching channel of a component-alpha
 * mask; the source picture is not read. compose walks each box of the clip row by row, or the
 * whole drawable extent when the clip is null. It pairs each destination pixel with the mask pixel
 * at the same offset from (dstX, dstY). Each channel becomes dst * m / 255 rounded to nearest, so
 * a mask channel of 255 keeps it and 0 clears it.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeInReverse
    implements IComposer
{
    private final BufferedImage maskImage;


    public ComposeInReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }


    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++)
            {
                int dstix = (y * dstStride) + (dx1);
                // The mask origin sits at (dstX, dstY) on the surface, so subtracting it turns
                // surface coordinates into mask coordinates. A box outside the mask reads a
                // neighbouring row or leaves the array.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fb;
                    int dstP; // R G B

                    // Red
                    fb = mv & 0x000000FF;
                    dstP = dv & 0x000000FF;
                    // Adding 127 rounds the quotient: dstP 200 with m 128 gives 25727 / 255 = 100,
                    // and the largest possible result is 255.
                    int dr = (dstP * fb + 127) / 255;

                    // Green
                    fb = mv & 0x0000FF00;
                    fb = fb >>> 8;
                    dstP = dv & 0x0000FF00;
                    dstP = dstP >>> 8;
                    int dg = (dstP * fb + 127) / 255;

                    // Blue
                    fb = mv & 0x00FF0000;
                    fb = fb >>> 16;
                    dstP = dv & 0x00FF0000;
                    dstP = dstP >>> 16;
                    int db = (dstP * fb + 127) / 255;

                    // Red returns to bits 0-7, green to 8-15 and blue to 16-23, so bits 24-31
                    // become zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
