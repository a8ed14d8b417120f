/*
 * Reads each 1-bit source alpha but writes back only the destination's own red, green and blue
 * channels. Colours inside the clip and source area are therefore unchanged, and the top byte of
 * each word is cleared. compose looks up both int buffers and uses the destination extents when no
 * clip is given. It moves a negative source origin onto the destination, then walks each clamped
 * clip box row by row. It keeps a bit index into the source and an int index into the destination.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeSaturate implements IComposer {
    @Override
    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY) {
// Get surfaces for our picture drawables
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

// Get storage arrays and strides for pictures
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // The stride shifted below is in bits per row, so 3 ints per row give 96 bits.
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Source stride in bits
        int srcStride = srcBuffer.getStorageStride() << 5;

// Fall back to the destination drawable extents if no clip is specified
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // Shift the destination so the source origin is not negative
        if (srcX < 0) {
            // Example: srcY -2 and dstY 5 become srcY 0 and dstY 7, preserving where source row 0
            // lands.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // toDestX and toDestY convert source positions to destination ones; the clamps below use
        // them to keep the box inside the shifted source area.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // Compute operation bounded by destination clip
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // A box clamped to dx1 >= dx2 or dy1 >= dy2 writes nothing, because its loops never
            // start.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                // The source row start is a bit offset: destination row y maps to source row y -
                // toDestY, times the bit stride.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;

                // srcix 37 selects word 37 >> 5 = 1 and shifts it right by 31 - 5 = 26 to isolate
                // its bit.
                for (int x = dx1; x < dx2; ++x) {
                    // Read the 1-bit source alpha, most significant bit first
                    int sa = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;

                    int dv = dstRawStorage[dstix];

                    int db, dr, dg;

                    // The opaque destination leaves no room, so the source factor is zero
                    int faDiv = sa * 255;
                    // faDiv is 0 for a clear bit and 255 for a set one. A zero divisor takes
                    // Integer.MAX_VALUE, which the cap below lowers to 255; otherwise 0 / 255
                    // gives 0.
                    int fa = faDiv == 0 ? Integer.MAX_VALUE : 0 / faDiv;
                    if (fa > 255)
                    {
                        fa = 255;
                    }

                    // The channels are taken as they are, with no factor applied.
                    dr = ((dv >>> 16) & 255) ;
                    dg = ((dv >>> 8) & 255) ;
                    db = ((dv) & 255) ;

                    // Only bits 0 to 23 are assembled, so the destination's top byte is cleared.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    ++dstix;
                    ++srcix;
                }
            }
        }
    }
}
