/*
 * Blends one source value, the first element of the source storage, with each destination pixel
 * inside the clip. The source weight fa starts at 0 and is only capped, so it stays 0. The
 * destination weight fb starts at 0 and is inverted to 0xff. Each channel therefore reduces to (d
 * * 255 + 127) / 255 = d, so the destination keeps its colour and only its top byte is cleared. A
 * null clip is replaced by a region over the drawable extents, and each box is walked row by row
 * at y * stride + x.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointAtopReverse implements IComposer {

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
                    fa = 0x0;

                    // Caps the weight at 0xff, so a weight of 0 passes through unchanged.
                    fa = fa > 0xff ? 0xff : fa;

                    fb = 0x0;

                    // Inversion turns 0 into the full destination weight of 0xff.
                    fb = fb > 0xff ? 0 : 0xff - fb;

                    // For d = 180: (0 + 180 * 255 + 127) / 255 = 46027 / 255 = 180. A source
                    // channel adds nothing at weight 0.
                    dr = (((sv>>>0) & 0xff) * fa + ((dv>>>16) & 0xff) * fb + 0x7f)/0xff;
                    if(dr > 0xff)
                        dr = 0xff;
                    dg = (((sv>>>8) & 0xff) * fa + ((dv>>>8) & 0xff) * fb + 0x7f)/0xff;
                    if(dg > 0xff)
                        dg = 0xff;
                    db = (((sv>>>16) & 0xff) * fa + ((dv>>>0) & 0xff) * fb + 0x7f)/0xff;
                    if(db > 0xff)
                        db = 0xff;

                    // The channel layout matches how the pixel was read, with bits 24 to 31 left
                    // 0.
                    dstRawStorage[dstix] = (dr<<16) | (dg<<8) | (db<<0);
                }
            }
        }
    }
}
