/*
 * Scales each destination pixel's color inside a clip region by a factor a_s, derived from the top
 * bit of the source's first int, and writes the result in place. With the bit clear a_s is 255 and
 * colors are kept; with it set a_s is 0 and every clipped pixel becomes zero. A second factor,
 * a_p, is also derived and takes 0 or 255. Clip boxes are walked row by row, and each output pixel
 * has a zero top byte.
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

public class ComposeDisjointAtop implements IComposer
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

        // Only bit 31 of the first source int is used, as 0 or 1.
        int            a_src = (pdata[0] >>> 31);

        // A missing clip means the destination's full extents are used.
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
                // Start index on row y, with the stride counted in ints.
                int six  = (y * sstr) + (x1);

                for (int x = x1; x < x2; x++)
                    {
                    int s_p = sdata[six];

                    int faDiv   = a_src * 255;
                    // The zero check keeps 0 / faDiv from dividing by zero; with a_src 1 the
                    // quotient is 0.
                    int a_p     = (faDiv == 0)?Integer.MAX_VALUE:0 / faDiv;
                    // a_src 0 yields 0 here, since Integer.MAX_VALUE is not below 255; a_src 1
                    // yields 255 - 0 = 255.
                    a_p = (255        > a_p)?255-a_p:0;
                    
                    // a_src 0 gives 255*255/255 = 255; a_src 1 gives 255*0/255 = 0.
                    int a_s     = 255 * (255 - a_src * 255) / 255;	
                    // Clamps to 255; neither case reaches this limit.
                    a_s = (a_s        > 255)?255:a_s;
                    
                    int r_p = (s_p & 0xFF)       ;
                    int g_p = (s_p >>>  8) & 0xFF;
                    int b_p = (s_p >>> 16) & 0xFF;

                    // Rounded multiply by a_s/255: blue 10 at a_s 255 gives (2550+127)/255 = 10.
                    int r_s = ((r_p * a_s) + (255 >> 1)) / 255;
                    int g_s = ((g_p * a_s) + (255 >> 1)) / 255;
                    int b_s = ((b_p * a_s) + (255 >> 1)) / 255;

                    // Repacked with the top byte zero.
                    sdata[six] = (b_s << 16) | (g_s << 8) | (r_s);
                    six++;
                    }
                }
            }
        }	
    }
