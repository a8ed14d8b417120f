/*
 * Composites one source value, the first element of the source storage, under each destination
 * pixel inside the clip. The source weight fa starts at 0xff and is inverted to 0. Each channel
 * then reduces to (255 * d + 127) / 255 = d, so the destination keeps its colour while its top
 * byte is cleared. The source channels are read in reverse order, low byte into red and high byte
 * into blue, though at weight 0 they add nothing. Boxes of the clip, or of the drawable extents
 * when the clip is null, are walked row by row at y * stride + x.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOverReverse implements IComposer {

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
                    int fa;
                    fa = 0xff;

                    // Inversion: an fa of 0xff becomes 0, and a value above 0xff maps to 0 rather
                    // than going negative.
                    fa = fa > 0xff ? 0 : 0xff - fa;

                    // For d = 100 and fa at 0: (25500 + 0 + 127) / 255 = 25627 / 255 = 100.
                    // Because 127 is below 255, the rounding term never lifts a channel by one.
                    dr = ((0xff * ((dv>>>16) & 0xff) + ((sv>>>0) & 0xff) * fa) + 0x7f)/0xff;
                    if(dr > 0xff)
                        dr = 0xff;
                    dg = ((0xff * ((dv>>>8) & 0xff) + ((sv>>>8) & 0xff) * fa) + 0x7f)/0xff;
                    if(dg > 0xff)
                        dg = 0xff;
                    db = ((0xff * ((dv>>>0) & 0xff) + ((sv>>>16) & 0xff) * fa) + 0x7f)/0xff;
                    if(db > 0xff)
                        db = 0xff;

                    // The rebuilt word sets only bits 0 to 23.
                    dstRawStorage[dstix] = (dr<<16) | (dg<<8) | (db<<0);
                }
            }
        }
    }
}
