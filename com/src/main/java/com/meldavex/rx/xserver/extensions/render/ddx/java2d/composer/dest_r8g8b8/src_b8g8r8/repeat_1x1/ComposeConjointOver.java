/*
 * Paints each destination pixel inside the clip with one source value, the first element of the
 * source storage, read once before the loop. The destination weight fb starts at 0xff and is
 * inverted to 0, so each channel reduces to (255 * s + 127) / 255 = s and the old pixel
 * contributes nothing. The source's low byte goes to red and its high byte to blue, so 0x00AABBCC
 * is written as 0x00CCBBAA. A null clip becomes a region over the drawable extents, and boxes are
 * walked row by row at y * stride + x.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOver implements IComposer {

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

        // Every destination pixel below is blended against this one value.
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
                    int fb;
                    fb = 0xff;

                    fb = fb > 0xff ? 0 : 0xff - fb;


                    // Weighted sum with rounding: with s = 0xCC and fb at 0 this gives (0 + 255 *
                    // 204 + 127) / 255 = 52147 / 255 = 204.
                    dr = (fb * ((dv>>>16) & 0xff) + 255 * ((sv>>>0) & 0xff) + 0x7f)/0xff;
                    // The clamp keeps each channel within a byte before it is shifted into place,
                    // so no channel spills into its neighbour.
                    if(dr > 0xff)
                        dr = 0xff;
                    dg = (fb * ((dv>>>8) & 0xff) + 255 * ((sv>>>8) & 0xff) + 0x7f)/0xff;
                    if(dg > 0xff)
                        dg = 0xff;
                    db = (fb * ((dv>>>0) & 0xff) + 255 * ((sv>>>16) & 0xff) + 0x7f)/0xff;
                    if(db > 0xff)
                        db = 0xff;

                    // Bits 24 to 31 are left 0 in every written pixel.
                    dstRawStorage[dstix] = (dr<<16) | (dg<<8) | (db<<0);
                }
            }
        }
    }
}
