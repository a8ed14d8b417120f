/*
 * Blends a one-bit source mask into an eight-bit alpha destination in place, over each box of the
 * clip region, or over the whole destination when no clip is given. Each box is trimmed to the
 * source extent mapped into destination space. Each pixel's alpha is then recomputed in integer
 * math on a 0..255 scale, where a set bit counts as 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Sca + Dca.f
 * f = max(1 - Sa/Da, 0)
 * Sa - source alpha (0 or 1)
 * Da - destination alpha
 */
public class ComposeConjointOver implements IComposer
{
    public void compose(Picture src, Picture dst, Region clip, int xSrc, int ySrc, int xDst, int yDst)
    {
        IDDXDrawable targetABuffer = dst.getDrawable().getDDXDrawable();
        IDDXDrawable sourceBitBuffer = src.getDrawable().getDDXDrawable();

        ISurfaceBuffer targetBuffer = targetABuffer.getBuffer();
        byte []target = (byte[])targetBuffer.getRawStorage();
        int targetStride = targetBuffer.getStorageStride() ;

        ISurfaceBuffer sourceBuffer = sourceBitBuffer.getBuffer();
        int []source = (int[])sourceBuffer.getRawStorage();
        // Multiplying by 32 makes source indices count bits, one per pixel, in the packed int
        // words.
        int sourceStride = sourceBuffer.getStorageStride()<<5 ;


        if (clip == null)
        {
            clip = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

        if (xSrc < 0)
        {
            // Shifts both origins together so the same pixels stay paired, e.g. xSrc -3 and xDst
            // 10 become 0 and 13.
            xDst -= xSrc;
            xSrc = 0;
        }

        if (ySrc < 0)
        {
            yDst -= ySrc;
            ySrc = 0;
        }

        Point surfTranslation = PictureComposeJ2D.getSurfaceTranslation(src);
        int sRight = src.getDrawable().getWidth() + surfTranslation.x;
        int sBottom = src.getDrawable().getHeight() + surfTranslation.y;


        int dstShiftX = xDst - xSrc;
        int dstShiftY = yDst - ySrc;

        for (Box clipBox : clip)
        {
            int x1 = clipBox.getX1();
            int y1 = clipBox.getY1();
            int x2 = clipBox.getX2();
            int y2 = clipBox.getY2();

            // rem if over the boundaries
            if (x1 < xSrc + dstShiftX) x1 = xSrc + dstShiftX;
            if (y1 < ySrc + dstShiftY) y1 = ySrc + dstShiftY;

            // Clamps to the source's right and bottom edges in destination space; a box emptied
            // here runs no rows.
            if (x2 > sRight + dstShiftX) x2 = sRight + dstShiftX;
            if (y2 > sBottom + dstShiftY) y2 = sBottom + dstShiftY;

            for (int y = y1; y < y2; ++y)
            {
                int src_pixel_ix = (y-dstShiftY)*sourceStride+x1-dstShiftX;
                int dst_pixel_ix = y*targetStride+x1;

                for (int x = x1; x < x2; ++x, ++src_pixel_ix, ++dst_pixel_ix)
                {
                    // Bit 31 of a word is its leftmost pixel, so index i reads bit 31 - (i mod 32)
                    // of word i / 32.
                    int sa = (source[src_pixel_ix>>5]>>> (31-(src_pixel_ix&0x1f))) & 0x1;
                    int dca = target[dst_pixel_ix] & 0xff;

                    int f = 255;

                    if (dca != 0) // avoid division by zero
                    {
                        // A set bit gives a ratio of at least 255 for any nonzero dca, so f ends
                        // at 0; a clear bit gives 0, so f ends at 255.
                        f = (255 * (sa*255) / dca);
                        if (f > 255) f = 0;
                        else f = 255 - f;
                    }

                    // The +127 rounds the division: sa 0 with dca 100 gives 25627/255 = 100,
                    // unchanged, and sa 1 gives 255.
                    int addSa = (255 * (sa * 255) + (dca*f) + 127) / 255;
                    if (addSa > 255) addSa = 255;

                    target[dst_pixel_ix] = (byte)addSa;
                }
            }
        }
    }


}
