/*
 * Blends one source value, the first element of the source storage, with each destination pixel
 * inside the clip using two weights. Both fa and fb start at 0xff and are inverted to 0, so every
 * product vanishes. Each channel is then (0 + 0 + 127) / 255 = 0, and each covered pixel is
 * written as 0. The source's low byte maps to red and its high byte to blue, while destination
 * channels keep their positions. A null clip is replaced by a region over the drawable extents
 * before the boxes are walked row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointXor implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable
            surfaceOwner = dstPicture.getDrawable().getDDXDrawable(),
            srcOwner = srcPicture.getDrawable().getDDXDrawable()
        ;

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int sv;


        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // One source value serves the whole clip and is read before the loops.
        sv = srcRawStorage[0];

        if(dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int x1 = box.getX1();
            int y1 = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();

            for(int y = y1; y < y2; y++)
            {
                int dstix = y * dstStride + x1;
                for(int x = x1; x < x2; x++, dstix++)
                {
                    int dv = dstRawStorage[dstix];
                    int dr, dg, db;
                    int fb, fa;
                    fa = 0xff;

                    // Source weight: 0xff - 0xff = 0.
                    fa = fa > 0xff ? 0 : 0xff - fa;

                    fb = 0xff;

                    // Destination weight, inverted the same way to 0.
                    fb = fb > 0xff ? 0 : 0xff - fb;

                    // General form s * fa + d * fb with rounding. With both weights at 0 the
                    // numerator is 127, which divides to 0.
                    dr = (((sv>>>0) & 0xff) * fa + ((dv>>>16) & 0xff) * fb + 0x7f)/0xff;
                    // The clamp keeps the channel within a byte so the shifts below cannot
                    // overlap.
                    if(dr > 0xff)
                        dr = 0xff;
                    dg = (((sv>>>8) & 0xff) * fa + ((dv>>>8) & 0xff) * fb + 0x7f)/0xff;
                    if(dg > 0xff)
                        dg = 0xff;
                    db = (((sv>>>16) & 0xff) * fa + ((dv>>>0) & 0xff) * fb + 0x7f)/0xff;
                    if(db > 0xff)
                        db = 0xff;

                    dstRawStorage[dstix] = (dr<<16) | (dg<<8) | (db<<0);
                }
            }
        }
    }
}
