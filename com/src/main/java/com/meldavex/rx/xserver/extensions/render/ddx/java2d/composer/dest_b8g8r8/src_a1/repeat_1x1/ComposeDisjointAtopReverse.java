/*
 * Multiplies the color channels of destination pixels within a clip region by a factor a_s, fixed
 * from the top bit of the source's first int, and updates the destination array in place. Here the
 * bit acts inverted: a clear bit gives a_s 0 and zeroes the pixels, while a set bit gives a_s 255
 * and keeps their colors. Clip boxes are processed row by row, and each rewritten pixel carries a
 * zero top byte.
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

public class ComposeDisjointAtopReverse implements IComposer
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

        // 0 or 1, taken from bit 31 of the first source int.
        int            a_src = (pdata[0] >>> 31);

        // With no clip, the destination's whole extents box is used.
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
                // Row start index, with the stride counted in ints.
                int six  = (y * sstr) + (x1);

                for (int x = x1; x < x2; x++)
                    {
                    int s_p = sdata[six];

                    int faDiv   = a_src * 255;
                    // For a_src 1 this is 0 / 255 = 0; for a_src 0 the guard substitutes
                    // Integer.MAX_VALUE instead of dividing by zero.
                    int a_p     = (faDiv == 0)?Integer.MAX_VALUE:0 / faDiv;
                    // Clamps to 255, so a_p is 255 for a_src 0 and 0 for a_src 1.
                    a_p = (a_p        > 255)?255:a_p;

                    // 255 for a_src 0, and 0 for a_src 1.
                    int a_s     = 255 * (255 - a_src * 255) / 255;
                    // Values above 255 map to 0 and others to 255 - a_s, so a_src 0 gives 0 and
                    // a_src 1 gives 255.
                    a_s = (a_s  > 255)?0:255-a_s;

                    int r_p = (s_p & 0xFF)       ;
                    int g_p = (s_p >>>  8) & 0xFF;
                    int b_p = (s_p >>> 16) & 0xFF;

                    // Rounded scale: red 255 at a_s 255 gives (65025+127)/255 = 255, and at a_s 0
                    // it gives 0.
                    int r_s = ((r_p * a_s) + (255 >> 1)) / 255;
                    int g_s = ((g_p * a_s) + (255 >> 1)) / 255;
                    int b_s = ((b_p * a_s) + (255 >> 1)) / 255;

                    // The top byte is written as zero.
                    sdata[six] = (b_s << 16) | (g_s << 8) | (r_s);
                    six++;
                    }
                }
            }
        }	
    }
