/*
 * Scales destination pixel colors inside a clip region by a factor set once from the top bit of
 * the source picture's first int, and writes the results back in place. Two factors are derived.
 * a_p always ends at zero, and the channels are scaled by a_s. a_s keeps the channels when the bit
 * is clear and zeroes them when it is set. The clip's boxes are walked row by row, and each
 * repacked pixel has a zero top byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.IRegionFactory;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointXor implements IComposer
    {
    public void compose(Picture src, Picture dst, Region clip, int xSrc, int ySrc, int xDst, int yDst)

        {
        IDDXDrawable dstD    = dst.getDrawable().getDDXDrawable();
        IDDXDrawable srcD    = src.getDrawable().getDDXDrawable();

        ISurfaceBuffer sbuf  = dstD.getBuffer();
        int[]          sdata = (int[]) sbuf.getRawStorage();
        int            sstr  = sbuf.getStorageStride();

        ISurfaceBuffer pbuf  = srcD.getBuffer();
        int[]          pdata = (int[]) pbuf.getRawStorage();

        // 0 or 1, because the unsigned shift keeps only bit 31.
        int            a_src = (pdata[0] >>> 31);

        // A null clip falls back to the whole drawable's extents.
        if (clip == null)
            {
            IRegionFactory rf     = RegionFactory.getInstance();
            Box           box    = dst.getDrawable().getDrawableExtents();
            clip                 = rf.createRegion(box);
            }

        for (Box b : clip)
            {
            int x1 = b.getX1();
            int y1 = b.getY1();
            int x2 = b.getX2();
            int y2 = b.getY2();

            for (int y = y1; y < y2; y++)
                {
                // Stride is counted in ints; six then moves one pixel per column.
                int six  = (y * sstr) + (x1);

                for (int x = x1; x < x2; x++)
                    {
                    int s_p = sdata[six];

                    // Guarding faDiv 0 avoids a division by zero; a_src 1 gives 65025/255 = 255,
                    // which the next line turns into 0, as it does Integer.MAX_VALUE.
                    int faDiv   = a_src * 255;
                    int a_p     = (faDiv == 0)?Integer.MAX_VALUE:65025 / faDiv; // 255 * 255
                    a_p = (255        > a_p)?255-a_p:0;

                    // 255*a_src*255/255 is 255*a_src; after inversion a_s is 255 for a_src 0 and 0
                    // for a_src 1.
                    int a_s     = (255 * a_src * 255) / 255;
                    a_s = (255        > a_s)?255-a_s:0;

                    int r_p = (s_p & 0xFF)       ;
                    int g_p = (s_p >>>  8) & 0xFF;
                    int b_p = (s_p >>> 16) & 0xFF;

                    // Adding 127 rounds the division to nearest: green 100 at a_s 255 gives
                    // (25500+127)/255 = 100, and at a_s 0 it gives 0.
                    int r_s = ((r_p * a_s) + (255 >> 1)) / 255;
                    int g_s = ((g_p * a_s) + (255 >> 1)) / 255;
                    int b_s = ((b_p * a_s) + (255 >> 1)) / 255;

                    // Blue goes back in bits 16-23, green in 8-15 and red in 0-7, with the top
                    // byte zero.
                    sdata[six] = (b_s << 16) | (g_s << 8) | (r_s);
                    six++;
                    }
                }
            }
        }	
    }
