/*
 * Scales each destination pixel in the clip by the alpha of one repeated source pixel and stores
 * the result in place. The source's red, green and blue never enter the result. The alpha comes
 * from the first element of the source array. With no clip, the whole drawable extent is
 * processed, box by box and row by row. Each row starts at y times the stride plus the box's left
 * edge.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtopReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        // surface is the destination surface
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // src is the source surface
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        // the source repeats a single pixel
        int sv = srcRawStorage[0];

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for ( Box box : dstClipOnSurface ) {
            int dx1, dy1, dx2, dy2;

            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();

            for ( int y = dy1; y < dy2; y++ ) {
                int dstix = (y * dstStride) + dx1;

                for ( int x = dx1; x < dx2; x++ ) {

                    int dv = dstRawStorage[dstix];

                    // fb is the source alpha itself, from 0 to 255. The destination is kept where
                    // the source is opaque and goes to black where it is transparent.
                    int fb = sv >>> 24;
                    // Adding 127 before dividing by 255 rounds to nearest: red 200 with alpha 128
                    // gives (25600 + 127) / 255 = 100. No cap is needed, because the result never
                    // exceeds 255.
                    int dr = ((dv >>> 16) & 0xff) * fb + 127; dr /= 255;
                    int dg = ((dv >>> 8) & 0xff) * fb + 127; dg /= 255;
                    int db = ((dv >>> 0) & 0xff) * fb + 127; db /= 255;

                    // The top byte is written as zero, as in the other composers here.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db << 0);

                    dstix++;
                }
            }
        }
    }
}
