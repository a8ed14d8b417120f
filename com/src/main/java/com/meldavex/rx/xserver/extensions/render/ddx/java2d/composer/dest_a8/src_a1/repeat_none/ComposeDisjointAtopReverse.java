/*
 * Writes the reversed disjoint atop blend of a one-bit source mask into an eight-bit alpha
 * destination. The method resolves the destination byte buffer and the packed source bit buffer,
 * normalises negative source origins, and walks each clip box limited to the source area in
 * destination space. For each pixel it derives a source factor and a destination factor on a
 * 0..255 scale, then stores the rounded sum.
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
 *
 Sca.f1 + Dca.f2
 f1 = min((1-Da)/Sa, 1)
 f2 = max(1 - (1-Sa)/Da, 0)
 Sa - source alpha (0 or 1)
 Da - destination alpha
 */
public class ComposeDisjointAtopReverse implements IComposer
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
        // Source indices are bit positions, so the int-word stride is multiplied by 32.
        int sourceStride = sourceBuffer.getStorageStride()<<5 ;


        if (clip == null)
        {
            // Without a clip, the destination's full extent is processed.
            clip = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

        if (xSrc < 0)
        {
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
        // Offset that maps a source coordinate to its destination coordinate.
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

            if (x2 > sRight + dstShiftX) x2 = sRight + dstShiftX;
            if (y2 > sBottom + dstShiftY) y2 = sBottom + dstShiftY;

            for (int y = y1; y < y2; ++y)
            {
                int src_pixel_ix = (y-dstShiftY)*sourceStride+x1-dstShiftX;
                // Destination pixels are one byte each, so the index is row times stride plus
                // column.
                int dst_pixel_ix = y*targetStride+x1;

                for (int x = x1; x < x2; ++x, ++src_pixel_ix, ++dst_pixel_ix)
                {
                    int sa = (source[src_pixel_ix>>5]>>> (31-(src_pixel_ix&0x1f))) & 0x1;
                    int dca = target[dst_pixel_ix] & 0xff;

                    int f1 = 255;
                    if (sa*255 != 0) // avoid division by zero
                    {
                        // For a set bit f1 is 255 - dca, already within range; a clear bit keeps
                        // 255 but adds nothing.
                        f1 = (255 * (255 - dca) / (sa*255));
                        if (f1 > 255) f1 = 255;
                    }

                    int f2 = 255;

                    if (dca != 0) // avoid division by zero
                    {
                        // A set bit makes the quotient 0 and f2 255; a clear bit gives at least
                        // 255, so f2 becomes 0.
                        f2 = (255 * (255 - sa*255) / dca);
                        if (f2 > 255) f2 = 0;
                        else f2 = 255 - f2;
                    }

        // Sca.f1 + Dca.f2
                    int addSa = ( (sa * 255) * f1 + (dca) * f2 + 127) / 255;

                    // Example sa 1, dca 200: (255*55 + 200*255 + 127)/255 = 255; a clear bit
                    // yields (0 + 0 + 127)/255 = 0.
                    if (addSa > 255) addSa = 255;

                    target[dst_pixel_ix] = (byte)addSa;
                }
            }
        }
    }


}
