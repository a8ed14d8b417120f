/*
 * Darkens every destination pixel inside the clip by the complement of the first source pixel's
 * alpha, leaving the source colour out of the result. compose resolves both pictures to int-array
 * buffers and falls back to the drawable extents for a null clip. It then walks each clip box row
 * by row, rewriting pixels in place with a zero top byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOutReverse implements IComposer {
    public ComposeDisjointOutReverse () {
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

        // Only this one source value feeds the loop; its top byte is the alpha used below.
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
                // Index of the box's left edge on row y, with stride counted in int elements.
                int dstix = (y * dstStride) + dx1;
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    // fb is 255 minus source alpha: alpha 255 gives 0 and turns the pixel black,
                    // while alpha 0 gives 255 and leaves it as it was.
                    int fb = 255 * (255 - (sv >>> 24)) / 255;
                    if (fb > 255) {
                        fb = 255;
                    }
                    // Rounded product: with fb 255, (c*255+127)/255 is exactly c for any channel
                    // value 0..255.
                    int dr = (((dv >>> 16) & 0xff) * fb + 0x7f) / 255;
                    int dg = (((dv >>>  8) & 0xff) * fb + 0x7f) / 255;
                    int db = (((dv       ) & 0xff) * fb + 0x7f) / 255;
                    dstRawStorage[dstix] = (dr << 16 | dg << 8 | db);
                    ++dstix;
                }
            }
        }
    }
}
