/*
 * Writes the colour of a single-pixel source to every destination pixel inside the clip, scaled by
 * a source factor fa fixed at 255, which leaves the colour unchanged. The destination is not read
 * and the offsets are unused. A null clip is widened to the drawable's extents, and each box is
 * walked row by row with the storage stride. Written pixels have a zero top byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointIn implements IComposer {
    @Override
    public void compose(
                        final Picture srcPicture, final Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {

        // Get the buffers etc required to do the composition
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        // The one source pixel is read before looping because the same value applies to every
        // destination pixel.
        final int sv = srcRawStorage[0];


        // Calculate the region we will be working on
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Walk through the clip of the surface
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // Loop over X
                for (int x = dx1; x < dx2; x++) {
                    // Source alpha will be one.
                    int fa = 0xFF;
                    // fa is capped at 255; since it is set to 255 just above, it keeps full
                    // weight.
                    if (fa > 0xFF) { fa = 0xFF; }

                    // Scaling rounds to nearest: source red 128 gives (128 * 255 + 127) / 255 =
                    // 32767 / 255 = 128, so every channel equals the source channel.
                    int dr = ((((sv >>> 16) & 0xFF) * fa + 127) / 255);
                    int dg = ((((sv >>>  8) & 0xFF) * fa + 127) / 255);
                    int db = ((((sv >>>  0) & 0xFF) * fa + 127) / 255);

                    // Set the output
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    dstix++;
                }
            }
        }

    }
}
