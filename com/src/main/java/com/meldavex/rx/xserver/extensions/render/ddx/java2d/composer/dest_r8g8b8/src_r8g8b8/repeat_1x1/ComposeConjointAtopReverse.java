/*
 * Blends a single-pixel source with the destination inside the clip using fixed factors fa = 0 and
 * fb = 255, so each pixel keeps its own RGB and only loses bits 24 to 31. compose reads element 0
 * of the source buffer once and widens a null clip to the whole drawable. It then walks each box
 * row by row with the storage stride; the offsets are not used.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointAtopReverse implements IComposer {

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

        // The source pixel is fetched once before the loops; with fa at zero its channels end up
        // multiplied by zero.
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

                    int dv = dstRawStorage[dstix];

                    // Source factor is 1-destination, so zero for an opaque destination
                    int fa = 0xFF;
                    // fa becomes 255 - 255 = 0, which removes the source term from every channel.
                    fa = (fa > 0xFF ) ? 0 : (0xFF - fa);

                    // Destination factor is the source alpha, 1.0
                    int fb = 0xFF;
                    // fb starts and stays at 255, giving the destination full weight.
                    if (fb > 0xFF) { fb = 0xFF; }

                    // Tracing a destination red of 90 with any source: (s * 0 + 90 * 255 + 127) /
                    // 255 = 23077 / 255 = 90, so the channel is written back unchanged and a value
                    // of at most 255 never reaches the clamp.
                    int dr = (((sv >>> 16) & 0xFF) * fa +
                               ((dv >>> 16) & 0xFF) * fb + 127) / 255;
                    if (dr > 0xFF) { dr = 0xFF; }
                    int dg = (((sv >>>  8) & 0xFF) * fa +
                               ((dv >>>  8) & 0xFF) * fb + 127) / 255;
                    if (dg > 0xFF) { dg = 0xFF; }
                    int db = (((sv >>>  0) & 0xFF) * fa +
                               ((dv >>>  0) & 0xFF) * fb + 127) / 255;
                    if (db > 0xFF) { db = 0xFF; }

                    // Set the output
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    dstix++;
                }
            }
        }

    }
}
