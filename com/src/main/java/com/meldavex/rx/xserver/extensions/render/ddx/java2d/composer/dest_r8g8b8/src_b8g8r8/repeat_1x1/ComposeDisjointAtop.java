/*
 * Blends one source value, the first element of the source storage, with each destination pixel
 * inside the clip. The source weight fa starts at 0 and is inverted to 0xff, while the destination
 * weight fb stays at 0. Each channel therefore reduces to (s * 255 + 127) / 255 = s. Each covered
 * pixel takes the source colour, with its low byte moved to red and its high byte to blue, so
 * 0x00112233 becomes 0x00332211. A null clip is replaced by a region over the drawable extents,
 * and boxes are walked row by row at y * stride + x.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointAtop implements IComposer {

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
                    fa = 0x00;

                    // 0xff - 0 gives fa = 0xff, the full source weight.
                    fa = fa > 0xff ? 0 : 0xff - fa;

                    fb = 0x00;

                    // fb is only capped, not inverted, so it keeps its value of 0.
                    if(fb > 0xff)
                        fb = 0xff;

                    // With s = 0x33 (51): (51 * 255 + 0 + 127) / 255 = 13132 / 255 = 51.
                    dr = (((sv>>>0) & 0xff) * fa + ((dv>>>16) & 0xff) * fb + 0x7f)/0xff;
                    if(dr > 0xff)
                        dr = 0xff;
                    dg = (((sv>>>8) & 0xff) * fa + ((dv>>>8) & 0xff) * fb + 0x7f)/0xff;
                    if(dg > 0xff)
                        dg = 0xff;
                    db = (((sv>>>16) & 0xff) * fa + ((dv>>>0) & 0xff) * fb + 0x7f)/0xff;
                    if(db > 0xff)
                        db = 0xff;

                    // Only bits 0 to 23 are set, and the destination value read above has no
                    // effect on the result.
                    dstRawStorage[dstix] = (dr<<16) | (dg<<8) | (db<<0);
                }
            }
        }
    }
}
