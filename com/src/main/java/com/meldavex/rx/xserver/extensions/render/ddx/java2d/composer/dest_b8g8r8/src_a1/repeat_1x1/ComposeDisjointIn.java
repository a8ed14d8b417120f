/*
 * Clears to zero every destination pixel covered by a clip region. The source is read only for the
 * top bit of its first int, which feeds an alpha value a_p. The written pixels are zero whatever
 * that bit is, and destination pixels are never read. With no clip given, the whole destination
 * drawable is cleared.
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

public class ComposeDisjointIn implements IComposer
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

        // Bit 31 of the first source int, 0 or 1.
        int            a_src = (pdata[0] >>> 31);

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
                // Index of the box's left edge on row y, counting the stride in ints; it moves one
                // step per column.
                int six  = (y * sstr) + (x1);

                for (int x = x1; x < x2; x++)
                    {
                    int faDiv   = a_src * 255;
                    // The guard avoids dividing by zero when a_src is 0; otherwise 0 / 255 = 0.
                    int a_p     = (faDiv == 0)?Integer.MAX_VALUE:0 / faDiv;
                    // a_src 0 ends at 0 and a_src 1 ends at 255.
                    a_p = (255        > a_p)?255-a_p:0;

                    // Every channel is fixed at zero, so the result does not depend on a_p.
                    int r_s = 0;
                    int g_s = 0;
                    int b_s = 0;

                    // Packs to 0 and overwrites the pixel.
                    sdata[six] = (b_s << 16) | (g_s << 8) | (r_s);
                    six++;
                    }
                }
            }
        }
    }
