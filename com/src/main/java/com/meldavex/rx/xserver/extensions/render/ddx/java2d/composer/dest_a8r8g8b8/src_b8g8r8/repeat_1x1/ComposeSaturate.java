/*
 * Blends one source colour onto each destination pixel inside the clip, scaled by how much room
 * that pixel's alpha leaves, and writes the pixel back as opaque. The colour is the first word of
 * the source storage. For each pixel, the destination alpha sets the factor fa, then each channel
 * adds the scaled source byte to the destination byte and clamps the result at 255. The clip boxes
 * are walked row by row over the packed int storage.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeSaturate implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // The cast needs int-backed storage. Only index 0 is used, so every pixel gets the same
        // source colour.
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // FIXME! Should we use repeat at some point?
        int sv = srcRawStorage[0];
        if (dstClipOnSurface == null) {
            // With no clip, the region defaults to the drawable's full extents.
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
                    int faDiv = 0xff;
                    // PDF = min(1, (1-da)/sa) = min(1, (1-da))
                    int fa = (0xff * (0xff - (dv >>> 24)) / 0xff);
                    // Multiplying by 0xff and then dividing by 0xff cancels exactly, so fa is 255
                    // minus the destination alpha, in the range 0 to 255.
                    if (fa > 0xff) fa = 0xff;
                    // fa plus the old alpha is 255 for every alpha byte, so each written pixel is
                    // opaque.
                    int da = fa + (dv >>> 24);
                    if (da > 0xff) da = 0xff;
                    // Compute the source
                    int dr = (((sv & 0xff) * fa + (0xff * ((dv >>> 16) & 0xff)) + 0x7f) / 0xff);
                    // Since 0xff times the destination byte divides exactly, green comes out as
                    // the destination byte plus the rounded value of source times fa over 255. For
                    // example, alpha 0xc0 gives fa 63, and source 255 over destination 10 gives 10
                    // plus 63, which is 73. An opaque pixel gives fa 0 and keeps its colour.
                    if (dr > 0xff) dr = 0xff;
                    int dg = (((sv >>> 8 & 0xff) * fa + (0xff * ((dv >>> 8) & 0xff)) + 0x7f) / 0xff);
                    if (dg > 0xff) dg = 0xff;
                    int db = ((((sv >>> 16) & 0xff) * fa + (0xff * (dv & 0xff)) + 0x7f) / 0xff);
                    if (db > 0xff) db = 0xff;
                    // Source red comes from the low byte of sv and lands in bits 16 to 23.
                    dstRawStorage[dstix] = (da << 24 | dr << 16 | dg << 8 | db);
                    dstix++;
                }
            }
        }
    }

}
