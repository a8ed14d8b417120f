/*
 * Blends the first source pixel over every destination pixel inside the clip. Each channel becomes
 * the source plus the destination scaled by 255 minus source alpha, clamped to 255. compose
 * resolves both pictures to int-array buffers, uses the drawable extents when the clip is null,
 * and rewrites each clip box row by row in place as 0x00RRGGBB.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOver implements IComposer {
    public ComposeDisjointOver () {
        super();
    }

    @Override
    public void compose (final Picture srcPicture,
                         final Picture dstPicture,
                         Region dstClipOnSurface,
                         final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int dstRawStorage[] = (int [])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int srcRawStorage[] = (int [])srcBuffer.getRawStorage();

        // A single source value is used for every pixel; its alpha sets fb and its colour channels
        // are added unscaled.
        final int sv = srcRawStorage[0];

        if (null == dstClipOnSurface) {
            dstClipOnSurface = RegionFactory.getInstance()
                .createRegion (dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1 ; y < dy2; y++) {
                // Row start in the flat destination array; stride is in int elements, and the
                // box's right and bottom edges are exclusive.
                int dstix = (y * dstStride) + dx1;
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int fb = 255 * (255 - (sv >>> 24)) / 255;
                    if (fb > 255) {
                        fb = 255;
                    }
                    // Source colour is added at full weight, so the sum can pass 255: red 200,
                    // alpha 128 and destination red 150 give fb 127 and (51000+19050+127)/255 =
                    // 275.
                    int dr = (255 * ((sv >>> 16) & 0xff) + ((dv >>> 16) & 0xff) * fb + 0x7f) / 255;
                    // The clamp keeps each channel inside its 8 bits so it cannot spill into the
                    // neighbouring channel when packed.
                    if (dr > 255) {
                        dr = 255;
                    }
                    int dg = (255 * ((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff) * fb + 0x7f) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    int db = (255 * ((sv) & 0xff) + ((dv) & 0xff) * fb + 0x7f) / 255;
                    if (db > 255) {
                        db = 255;
                    }
                    dstRawStorage[dstix] = (dr << 16 | dg << 8 | db);
                    ++dstix;
                }
            }
        }
    }
}
