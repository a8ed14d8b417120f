/*
 * Fills each destination pixel inside the clip from one source value, the first element of the
 * source storage, which is read once before the loop. The weight starts at 0xff and is inverted to
 * 0xff - 0xff = 0. Each channel product is therefore zero, so every covered pixel is written as 0
 * whatever the source or its previous contents. The clip is walked box by box and row by row
 * through the int array at y * stride + x.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOut implements IComposer {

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
        // Both raw storages are cast to int[], so a buffer backed by another array type throws
        // ClassCastException here.
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        sv = srcRawStorage[0];

        // Without a clip, the whole drawable extent is composited.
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
                    int dr, dg, db;
                    int fa;
                    fa = 0xff;

                    // Inverts the weight: 0xff becomes 0, and a value above 0xff would also become
                    // 0.
                    fa = fa > 0xff ? 0 : 0xff - fa;

                    // Source bits 0 to 7 feed red and bits 16 to 23 feed blue, swapping the
                    // channel order. With fa at 0, each line gives (0 + 127) / 255 = 0.
                    dr = ((((sv>>>0) & 0xff)*fa)+0x7f)/0xff;
                    dg = ((((sv>>>8) & 0xff)*fa)+0x7f)/0xff;
                    db = ((((sv>>>16) & 0xff)*fa)+0x7f)/0xff;

                    dstRawStorage[dstix] = (dr<<16) | (dg<<8) | db;
                }
            }
        }
    }
}
