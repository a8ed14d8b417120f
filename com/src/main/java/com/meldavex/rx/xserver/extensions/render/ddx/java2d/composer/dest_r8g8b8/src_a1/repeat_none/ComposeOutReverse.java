/*
 * Scales each r8g8b8 destination pixel by the inverse of a 1-bit source alpha. Pixels under a
 * clear source bit keep their colour, and pixels under a set bit become zero. compose looks up the
 * int buffers of both drawables and uses the destination extents when no clip is given. It moves a
 * negative source origin onto the destination, then walks every clip box, clamped to the source
 * area, row by row. For each pixel it reads a source bit and rewrites the destination word in
 * place.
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

public class ComposeOutReverse implements IComposer {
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
        // The stride shifted below counts bits per row, so a stride of 2 ints gives 64 bits and
        // row times stride plus column is a bit index.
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
            // Example: srcX -3 and dstX 10 become srcX 0 and dstX 13, so source column 0 still
            // lands on destination column 13 as before.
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
        // toDestX and toDestY map source coordinates to destination ones; srcX + toDestX equals
        // the shifted dstX, so the clamps below start no earlier than dstX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // Compute operation bounded by destination clip
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamping can leave dx1 >= dx2 or dy1 >= dy2; the loops below then skip the box
            // without writing.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                // srcix is a bit index into the packed source, dstix an int index into the
                // destination; each advances by one per pixel.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;

                // srcix >> 5 picks the word and 31 - (srcix & 31) the shift, so srcix 37 reads
                // word 1 shifted right by 26.
                for (int x = dx1; x < dx2; ++x) {
                    // Read the 1-bit source alpha, most significant bit first
                    int sa = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;

                    int dr, dg, db;

                    int dv = dstRawStorage[dstix];

                    // fb is 255 when the source bit is clear and 0 when it is set.
                    int fb = (255 - sa * 255);

                    // With fb 255 the rounded division returns the channel exactly, e.g.
                    // (200*255+127)/255 = 200; with fb 0 every channel becomes 0.
                    dr = (((dv >>> 16) & 255) * fb + 127) / 255;
                    dg = (((dv >>> 8) & 255) * fb + 127) / 255;
                    db = (((dv) & 255) * fb + 127) / 255;

                    // Only bits 0 to 23 are assembled, so whatever the destination word held in
                    // its top byte is cleared.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                    ++srcix;
                    ++dstix;
                }
            }
        }
    }
}
