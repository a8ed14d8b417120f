/*
 * Writes one repeated source pixel, filtered per channel by an r8g8b8 mask, onto an int-per-pixel
 * surface across each clip box, without reading the old surface values. compose takes the source's
 * first pixel once and walks each box row by row. It steps a surface index and a mask index
 * together, with the mask origin at (dstX, dstY). A channel keeps the source value scaled by its
 * mask byte where both that byte and the source alpha are nonzero, and becomes 0 otherwise.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointIn implements IComposer
{
    /**
     * Holds per-channel coverage in its low three bytes. The image must be int-backed for the
     * DataBufferInt cast in compose.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY)
    {


        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The source is one pixel: its alpha (sv >>> 24) decides fa, and its low bytes give the
        // colour for every destination pixel.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, every pixel of the drawable extents is written.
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
                final int startDstix = y * dstStride + dx1;
                // Mask coordinates are surface coordinates minus (dstX, dstY), with rows
                // maskStride ints apart. For example, dstX=3, dstY=4, a box at (5, 6) and
                // maskStride 64 give 2*64+2 = 130.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1, dstix = startDstix; x < dx2; x++, dstix++, maskix++)
                {
                    // Only the mask is loaded here, so the old destination value never enters the
                    // result.
                    int mv = maskRawStorage[maskix];

                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv) & 0xff;

                    // Destination has no alpha channel, so (1 - destAlpha) is zero
                    int faR = ((sv >>> 24) * faDivR != 0) ? (0 / ((sv >>> 24) * faDivR)) : Integer.MAX_VALUE;
                    // Each product is at most 255*255, so it fits an int and the divisor test
                    // never overflows.
                    int faG = ((sv >>> 24) * faDivG != 0) ? (0 / ((sv >>> 24) * faDivG)) : Integer.MAX_VALUE;
                    int faB = ((sv >>> 24) * faDivB != 0) ? (0 / ((sv >>> 24) * faDivB)) : Integer.MAX_VALUE;


                    // The quotient is 0 for a nonzero source alpha times mask byte and
                    // Integer.MAX_VALUE for a zero one. So fa becomes 0xFF or 0 and takes no value
                    // in between.
                    faR = faR > 0xFF ? 0 : 0xFF - faR;
                    faG = faG > 0xFF ? 0 : 0xFF - faG;
                    faB = faB > 0xFF ? 0 : 0xFF - faB;

                    // This is a rounded divide by 0xFF. The result is the source channel scaled by
                    // its mask byte where that byte and the source alpha are nonzero and 0
                    // otherwise, e.g. s=200 under m=255 gives (51000+127)/255 = 200.
                    int dr =  ((((sv >>> 16) & 0xFF) * faDivR + 0x7F) / 0xFF * faR + 0x7F) / 0xFF;
                    int dg =  ((((sv >>> 8) & 0xFF) * faDivG + 0x7F) / 0xFF * faG + 0x7F) / 0xFF;
                    int db =  ((((sv) & 0xFF) * faDivB + 0x7F) / 0xFF * faB + 0x7F) / 0xFF;

                    // Each channel stays within 0..255 because the inner rounded quotient is at
                    // most 255 and fa is 0 or 0xFF. The stored top byte is 0.
                    int viewColor = (dr << 16) | (dg << 8) | (db);
                    dstRawStorage[dstix] = viewColor;
                }
            }
        }


    }
}
