/*
 * Scales the colors of destination pixels in a clip region, in place, by a factor a_s set from the
 * top bit of the source's first int. A clear bit gives a_s 0 and turns each clipped pixel to zero.
 * A set bit gives a_s 255 and keeps the color channels. Clip boxes are walked row by row through
 * the destination's int array, and each rewritten pixel has a zero top byte.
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

public class ComposeDisjointInReverse implements IComposer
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

        // Only bit 31 of the first source int matters, so the result is 0 or 1.
        int            a_src = (pdata[0] >>> 31);

        // No clip means the destination drawable's whole extents are processed.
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
                // Start of the box's span on row y, with the stride counted in ints.
                int six  = (y * sstr) + (x1);

                for (int x = x1; x < x2; x++)
                    {
                    int s_p = sdata[six];

                    // a_src 0 gives 255*255/255 = 255; a_src 1 gives 0.
                    int a_s     = 255 * (255 - a_src * 255) / 255;
                    // Inverted: a_src 0 ends at 0 and a_src 1 at 255; neither case reaches the
                    // above-255 branch.
                    a_s = (a_s > 255)?0:255-a_s;

                    int r_p = (s_p & 0xFF)       ;
                    int g_p = (s_p >>>  8) & 0xFF;
                    int b_p = (s_p >>> 16) & 0xFF;

                    // Adding 127 rounds to nearest: green 128 at a_s 255 gives (32640+127)/255 =
                    // 128.
                    int r_s = ((r_p * a_s) + (255 >> 1)) / 255;
                    int g_s = ((g_p * a_s) + (255 >> 1)) / 255;
                    int b_s = ((b_p * a_s) + (255 >> 1)) / 255;

                    // Blue, green and red are repacked into bits 16-23, 8-15 and 0-7, with a zero
                    // top byte.
                    sdata[six] = (b_s << 16) | (g_s << 8) | (r_s);
                    six++;
                    }
                }
            }
        }	
    }
