/*
 * Replaces each destination pixel inside the clip with one source colour scaled by the inverse of
 * that pixel's own alpha. The alpha written back is that inverse too. The destination's old colour
 * bytes are never read; only its alpha byte matters. The source colour is the first word of the
 * source storage, and the clip boxes are walked row by row over the packed destination ints.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOut implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // Only word 0 of this int array is read below, so one colour is used for every pixel.
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // FIXME! Should we use repeat at some point?
        int sv = srcRawStorage[0];
        if (dstClipOnSurface == null) {
            // With no clip, the region becomes the drawable's full extents.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    // Inverting the top byte makes an opaque destination give 0 and a transparent
                    // one give 255. For example, alpha 0x40 (64) gives 191.
                    int da = 0xff - (dv >>> 24);
                    int fa;
                    // FIXME: (if ComponentAlpha) fa is a triple element vector
                    fa = da;
                    // Compute the source
                    int dr = ((sv & 0xff) * fa + 0x7f) / 0xff;
                    // Each channel is a source byte times fa, rounded to nearest through the
                    // +0x7f. For example, source 200 with fa 191 gives 38200, plus 127 is 38327,
                    // and over 255 that gives 150. Red comes from the low byte of sv.
                    int dg = (((sv >>> 8) & 0xff) * fa + 0x7f) / 0xff;
                    int db = (((sv >>> 16) & 0xff) * fa + 0x7f) / 0xff;
                    // The alpha stored is the inverted value da, not the alpha that was read.
                    dstRawStorage[dstix] = (da << 24 | dr << 16 | dg << 8 | db);

                    dstix++;
                }
            }
        }
    }

}
