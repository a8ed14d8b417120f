/*
 * Fills every pixel inside the clip with the RGB of a single-pixel source, overwriting whatever
 * the destination held. compose reads element 0 of the source buffer once and widens a null clip
 * to the destination drawable's extents. It then walks each box row by row using the destination
 * stride. The offsets srcX, srcY, dstX and dstY are not consulted.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtop implements IComposer {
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

        // The single source pixel covers the whole clip, so it is read once here rather than per
        // pixel.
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

                    // The destination pixel is not read, so the result depends on sv alone; for sv
                    // = 0x80FF2010 each pixel becomes 0x00FF2010, the top byte dropped by
                    // repacking.
                    int dr = (sv >>> 16) & 0xFF;
                    int dg = (sv >>>  8) & 0xFF;
                    int db = (sv >>>  0) & 0xFF;


                    // Set the output
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    dstix++;
                }
            }
        }

    }
}
