/*
 * Scales the color channels of destination pixels inside a clip region by one factor, set by a
 * single bit of the source picture, and writes the results in place. The top bit of the source
 * buffer's first int fixes that factor for the whole call. When the bit is clear each channel is
 * kept, and when it is set each channel becomes zero. Each clip box is walked row by row, and
 * every pixel written back has its top byte cleared.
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

public class ComposeConjointOutReverse implements IComposer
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

        // Only the first source int is read; the unsigned shift leaves its highest bit, so a_src
        // is 0 or 1.
        int            a_src = (pdata[0] >>> 31);

        // With no clip, the whole extents box of the destination drawable is processed.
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
                // Stride is used as a count of ints per row, so this indexes the box's left edge
                // on row y; it then steps by one per column.
                int six  = (y * sstr) + (x1);

                for (int x = x1; x < x2; x++)
                    {
                    int s_p = sdata[six];

                    // This reduces to 255*a_src, which is 0 or 255; the next line inverts it, so
                    // a_src 0 gives a_p 255 and a_src 1 gives a_p 0.
                    int a_p = (255 * a_src * 255) / 255;
                    a_p = (255        > a_p)?255-a_p:0;

                    // Red is the low byte, green bits 8-15 and blue bits 16-23; the top byte is
                    // not read.
                    int r_p = (s_p & 0xFF)       ;
                    int g_p = (s_p >>>  8) & 0xFF;
                    int b_p = (s_p >>> 16) & 0xFF;

                    // Adding 127 before dividing rounds to nearest: red 200 with a_p 255 gives
                    // (51000+127)/255 = 200, while a_p 0 gives 127/255 = 0.
                    int r_s = ((r_p * a_p) + (255 >> 1)) / 255;
                    int g_s = ((g_p * a_p) + (255 >> 1)) / 255;
                    int b_s = ((b_p * a_p) + (255 >> 1)) / 255;

                    sdata[six] = (b_s << 16) | (g_s << 8) | (r_s);
                    six++;
                    }
                }
            }
        }	
    }
