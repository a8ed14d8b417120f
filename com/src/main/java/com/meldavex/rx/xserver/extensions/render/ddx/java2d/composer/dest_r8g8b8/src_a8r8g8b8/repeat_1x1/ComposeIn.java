/*
 * Writes the colour of the first source pixel into every destination pixel inside the clip,
 * dropping the source alpha and ignoring what the destination held. compose resolves both pictures
 * to int-array buffers, falls back to the drawable extents when the clip is null, and fills each
 * clip box row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeIn implements IComposer {
    public ComposeIn () {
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

        // Only this value is used; a source of 0x80FF8000 fills the clip with 0x00FF8000.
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
                // Row start in the flat array, with stride counted in int elements and the box's
                // right and bottom edges exclusive.
                int dstix = (y * dstStride) + dx1;
                for (int x = dx1; x < dx2; x++) {
                    // The channels are extracted and repacked without the top byte, so the written
                    // value always has zero in its alpha position.
                    int dr = (sv >>> 16) & 0xff;
                    int dg = (sv >>> 8) & 0xff;
                    int db = (sv) & 0xff;
                    dstRawStorage[dstix] = (dr << 16 | dg << 8 | db);
                    ++dstix;
                }
            }
        }
    }
}
