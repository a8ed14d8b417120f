/*
 * Rewrites the destination pixels covered by a clip region, multiplying their color channels by a
 * factor that one bit of the source picture fixes for the whole call. With the source's top bit
 * clear the channels keep their values; with it set, every pixel in the clip turns to zero. The
 * work happens in place on the destination's int array, box by box and row by row.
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

public class ComposeConjointOver implements IComposer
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

        // The source contributes only this bit, the highest of its first int, so a_src is 0 or 1.
        int            a_src = (pdata[0] >>> 31);

        // A null clip is replaced by a region built from the destination's extents, which covers
        // the whole drawable.
        if (clip == null)
            {
            IRegionFactory rf     = RegionFactory.getInstance();
            Box           box    = dst.getDrawable().getDrawableExtents();
            clip                 = rf.createRegion(box);
            }

        // An empty region, or a box with x2 <= x1 or y2 <= y1, writes nothing.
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

                    // a_p comes out as 0 or 255 and is then inverted to 255 - a_p, so a set source
                    // bit gives factor 0.
                    int a_p = (255 * a_src * 255) / 255;
                    a_p = (255        > a_p)?255-a_p:0;

                    int r_p = (s_p & 0xFF)       ;
                    int g_p = (s_p >>>  8) & 0xFF;
                    int b_p = (s_p >>> 16) & 0xFF;

                    // Rounded multiply by a_p/255: green 100 at a_p 255 gives (25500+127)/255 =
                    // 100.
                    int r_s = ((r_p * a_p) + (255 >> 1)) / 255;
                    int g_s = ((g_p * a_p) + (255 >> 1)) / 255;
                    int b_s = ((b_p * a_p) + (255 >> 1)) / 255;

                    // The pixel is packed back in the same byte order with its top byte zero.
                    sdata[six] = (b_s << 16) | (g_s << 8) | (r_s);
                    six++;
                    }
                }
            }
        }	
    }
