/*
 * Applies the reversed conjoint blend of a one-bit source mask to an eight-bit alpha destination
 * and writes the results back into the destination bytes. Calls without a clip use the destination
 * drawable's extents. Each clip box is cut to where the mapped source overlaps it, then each pixel
 * is combined on a 0..255 scale, with a set bit standing for 255.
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
 * Sca.f + Dca
 * f = max(1 - Da/Sa, 0)
 * Sa - source alpha (0 or 1)
 * Da - destination alpha
 */
public class ComposeConjointOverReverse implements IComposer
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
        int sourceStride = sourceBuffer.getStorageStride()<<5 ;


        if (clip == null)
        {
            // With no clip, the whole destination extent is used as the single area to visit.
            clip = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

        if (xSrc < 0)
        {
            // Subtracting a negative xSrc moves xDst right by the same amount, so the source
            // origin becomes 0.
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

            // Right and bottom limits come from the source size plus its surface translation,
            // shifted into destination space.
            if (x2 > sRight + dstShiftX) x2 = sRight + dstShiftX;
            if (y2 > sBottom + dstShiftY) y2 = sBottom + dstShiftY;

            for (int y = y1; y < y2; ++y)
            {
                int src_pixel_ix = (y-dstShiftY)*sourceStride+x1-dstShiftX;
                int dst_pixel_ix = y*targetStride+x1;

                for (int x = x1; x < x2; ++x, ++src_pixel_ix, ++dst_pixel_ix)
                {
                    // Source storage is one bit per pixel, most significant bit first within each
                    // int.
                    int sa = (source[src_pixel_ix>>5]>>> (31-(src_pixel_ix&0x1f))) & 0x1;
                    int dca = target[dst_pixel_ix] & 0xff;

                    int f = 255;

                    if (sa*255 != 0) // avoid division by zero
                    {
                        // Only reached for a set bit, where this is just dca, so f becomes 255 -
                        // dca; a clear bit leaves f at 255.
                        f = (255 * (dca) / (sa*255));

                        if (f > 255) f = 0;
                        else f = 255 - f;
                    }

                    // Example sa 1, dca 60: (255*195 + 255*60 + 127)/255 = 255; sa 0 leaves dca as
                    // it was.
                    int addSa = ((sa * 255) * f + 255*(dca) + 127) / 255;
                    if (addSa > 255) addSa = 255;

                    // The cast keeps the low eight bits, which the & 0xff above reads back as
                    // 0..255.
                    target[dst_pixel_ix] = (byte)addSa;
                }
            }
        }
    }


}
