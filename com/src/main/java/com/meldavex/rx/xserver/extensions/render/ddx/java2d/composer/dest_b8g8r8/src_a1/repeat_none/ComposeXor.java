/*
 * Blends a packed one-bit source mask into a destination that holds one int per pixel, limited to
 * the clip and the source rectangle placed at the destination offset. A set bit sets the pixel's
 * three low bytes to zero, and a clear bit leaves them as they were. The top byte is zeroed in
 * both cases. Each clip box is clamped first, then rows are walked with a bit index into the
 * source and an int index into the destination.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

@SuppressWarnings({"ForLoopReplaceableByForEach"})
public class ComposeXor implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The stride becomes a count of bits, because srcix below indexes single bits across the
        // int array.
        int srcStride = srcBuffer.getStorageStride() << 5;

        // If no clip was passed, the destination drawable's extents are used.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        // A negative srcY is absorbed into dstY: srcY = -1 and dstY = 0 become 0 and 1.
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // toDestX and toDestY are the shift from source to destination coordinates, used both to
        // clamp boxes and to map rows back.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // After clamping, a box lies within the source rectangle as placed on the destination.
            // No overlap gives an empty range, and the loops skip it.
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            //Composit sources on to the destinaton surface.
            for (int y = dy1; y < dy2; y++) {
                // The source column is dx1 - toDestX and the source row is y - toDestY, combined
                // into one bit index.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                for (int x = dx1; x < dx2; x++, srcix++, dstix++) {
                    int sv = srcRawStorage[srcix >> 5];
                    // The bit for srcix sits at position 31 - (srcix mod 32). For srcix = 64 that
                    // is the top bit of word 2.
                    sv >>>= (31 - (srcix & 0x1F));
                    sv = sv & 1;

                    int dv = dstRawStorage[dstix];

                    //Composit with XOR
                    int fb = (255 - (sv * 255));
                    // Rounding with + 127 makes fb = 255 return the channel unchanged, while fb =
                    // 0 yields 0 for any channel.
                    int dr = ((dv & 0xFF) * fb + 127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fb + 127) / 255;
                    int db = (((dv >>> 16) & 0xFF) * fb + 127) / 255;

                    // Three channels are repacked, so the written pixel has bits 24 to 31 zero.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                } //end X loop
            } //end Y loop
        }

    }
}
