/*
 * Rewrites every destination pixel inside a clip region with its own red, green and blue bytes, so
 * the color stays the same and the repacked value carries a zero top byte. A bit read from the
 * source picture feeds an alpha calculation. For both possible values of that bit the calculation
 * ends at zero, and the channels are copied as read. Clip boxes are walked row by row over the
 * destination's int array.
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

public class ComposeConjointOverReverse implements IComposer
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

        // Highest bit of the first source int, 0 or 1.
        int            a_src = (pdata[0] >>> 31);

        // Without a clip, the destination drawable's extents become the region.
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
                // Index of the box's left edge on row y, with the stride counted in ints.
                int six  = (y * sstr) + (x1);

                for (int x = x1; x < x2; x++)
                    {
                    int s_p = sdata[six];

                    // faDiv is 0 or 255; the zero check below keeps the division from throwing
                    // ArithmeticException.
                    int faDiv = a_src * 255;

                    int a_p     = (faDiv == 0)?Integer.MAX_VALUE:65025 / faDiv; // 255 * 255
                    // For a_src 1, 65025/255 = 255 and 255 > 255 fails, giving 0; for a_src 0,
                    // Integer.MAX_VALUE also gives 0.
                    a_p = (255        > a_p)?255-a_p:0;

                    int r_p = (s_p & 0xFF)       ;
                    int g_p = (s_p >>>  8) & 0xFF;
                    int b_p = (s_p >>> 16) & 0xFF;

                    // Channels pass through without scaling.
                    int r_s = r_p;
                    int g_s = g_p ;
                    int b_s = b_p ;

                    // Same byte order as read: blue in bits 16-23, green in 8-15, red in 0-7, with
                    // the top byte zero.
                    sdata[six] = (b_s << 16) | (g_s << 8) | (r_s);
                    six++;
                    }
                }
            }
        }	
    }
