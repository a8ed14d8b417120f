package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Render specification:
 * compositeOperatorIn
 *      dst IN src
 *      Replace the destination with the source. The alpha channel of the
 *      destination is replaced with the                 alpha of the source, and
 *      the color channels retain the original color.
 *              sa = sa * da
 *      sc = sc * da
 *
 * Here the source color is copied into the destination.
 */
public class ComposeIn implements IComposer
{
    /**
     * Writes the colour of the single source pixel into every pixel of the clip. The destination
     * contents are not read.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        // Init
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The casts require int-backed storage with one 0xRRGGBB pixel per element, or
        // ClassCastException is thrown.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int dr;
        int dg;
        int db;

        // Holds element 0 of the source, the one pixel repeated over the whole area.
        int sv;

        // Find the source
        sv = srcRawStorage[0];

        // Iterate over the clip regions
        if (dstClipOnSurface == null) {
            // With no clip, the whole destination drawable is covered.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            int dstix;
            for (int y = dy1; y < dy2; ++y) {
                // A row starts at y * stride + x1, counted in int elements. x2 and y2 are
                // exclusive.
                dstix = (y * dstStride) + dx1;

                for (int x = dx1; x < dx2; ++x) {
                    // >>> binds tighter than &, so this is (sv >>> 16) & 0xff. The top byte of sv
                    // is dropped, and the written pixel has bits 24 to 31 zero.
                    dr = sv >>> 16 & 0xff;
                    dg = sv >>> 8 & 0xff;
                    db = sv & 0xff;

                    // Write dest value
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    ++dstix;
                }
            }
        }

    }
}
