/*
 * Fills every destination pixel inside the clip with the first source pixel's colour, scaled by a
 * factor that depends only on the source alpha. The destination's previous content is never read.
 * compose maps both pictures to int-array buffers, uses the drawable extents when the clip is
 * null, and rewrites each clip box row by row as 0x00RRGGBB.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOut implements IComposer {
    public ComposeDisjointOut () {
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

        // The source is read as this single pixel; the cast above assumes int-array storage and
        // throws ClassCastException otherwise.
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
                // Row start inside the flat array: stride is in int elements, and the box's right
                // and bottom edges are exclusive.
                int dstix = (y * dstStride) + dx1;
                for (int x = dx1; x < dx2; x++) {
                    int faDiv = (sv >>> 24);
                    // destination has no alpha channel, so (1 - dst alpha) is always 0
                    int fa = faDiv == 0 ? Integer.MAX_VALUE: (0 / faDiv);
                    if (fa > 255) {
                        fa = 255;
                    }
                    // Rounded scaling: with fa 255, red 0xC8 gives (200*255+127)/255 = 200.
                    int dr = (((sv >>> 16) & 0xff) * fa + 0x7f) / 255;
                    int dg = (((sv >>>  8) & 0xff) * fa + 0x7f) / 255;
                    int db = (((sv       ) & 0xff) * fa + 0x7f) / 255;
                    dstRawStorage[dstix] = (dr << 16 | dg << 8 | db);
                    ++dstix;
                }
            }
        }
    }
}
