/*
 * Adds one source pixel to every destination pixel inside a clip and caps each byte at 255. Only
 * element 0 of the source storage is read, so the source acts as a single colour repeated
 * everywhere. The destination is an int array walked row by row, with each row starting at y times
 * stride plus x1. A null clip is replaced by a region built from the destination drawable's
 * extents.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAdd implements IComposer {
    @Override
    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // The single source pixel holds alpha in bits 24–31, and only its three lower bytes take
        // part in the sum.
        int srcPixel = srcRawStorage[0];
        if (dstClipOnSurface==null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for(Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Boxes are half-open, so x2 and y2 are excluded. A box reaching past the buffer
            // throws ArrayIndexOutOfBoundsException.
            for (int y = dy1; y<dy2; y++)
            {
                int dstIndex = y*dstStride+dx1;
                for (int x = dx1; x<dx2; x++)
                {
                    // Source bits 16–23 pair with destination bits 0–7, and source bits 0–7 pair
                    // with destination bits 16–23, so the outer bytes sit in swapped positions in
                    // the two layouts. For example, 200 + 100 = 300 is clamped to 255.
                    int dstPixel = dstRawStorage[dstIndex];

                    /* add */
                    int dr  = ( srcPixel>>>16 & 0xff ) + ( dstPixel & 0xff);
                    if (dr>255) {dr=255;}
                    int dg = ( srcPixel>>>8&0xff) + (  dstPixel>>>8 & 0xff );
                    if (dg>255) {dg=255;}
                    int db = ( srcPixel&0xff) + (  dstPixel>>>16&0xff );
                    if (db>255) {db=255;}
                    // Bits 24–31 of every written pixel are zero.
                    dstRawStorage[dstIndex] = (db << 16) | ( dg << 8 ) | dr;
                    dstIndex++;
                }
            }

        }
    }
}
