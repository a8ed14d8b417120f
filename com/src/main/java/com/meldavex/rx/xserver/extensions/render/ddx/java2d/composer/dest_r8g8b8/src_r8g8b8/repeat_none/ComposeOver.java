/*
 * Copies source pixels onto the destination inside the clip, keeping the red, green and blue bytes
 * and writing zero into the top byte. Each clip box is clamped to the source rectangle mapped into
 * destination coordinates. It is then walked row by row with one index into each picture's packed
 * int storage, and both indices advance together across a row. The source value is taken as it is,
 * and the destination's earlier content is not read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Over composer: copies the source colors without alpha to the destination.
 */
public class ComposeOver implements IComposer {
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        // Both pictures must be backed by int array storage, because each raw storage is cast to
        // int[].
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Strides count ints per row and may differ between the two buffers, so each index uses
        // its own stride.
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        // if source coordinate is negative, then we draw part, but not all data...
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        // Source TIE in it's surface is possibly != (0,0)...
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // correct composing origin...
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            // absolute coordinates...
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // apply source limits...
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            // For example, a source width of 50, translation 0, srcX 0 and dstX 30 give a toDestX
            // of 30, so destination columns stop before 80.
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // Pixels map back through the offsets: with toDestX 30 and toDestY 10, destination
                // pixel (35, 12) reads source row 2, column 5.
                int srcix = (srcStride * (y - toDestY)) + (dx1 - toDestX);
                int dstix = (dstStride * y) + dx1;
                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];

                    // The alpha value is ignored...
                    int dr = ((sv >>> 16) & 0xFF);
                    int dg = ((sv >>> 8) & 0xFF);
                    int db = (sv) & 0xFF;
                    // For example, source value 0x80112233 is written as 0x00112233.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                    ++srcix;
                    ++dstix;
                }
            }
        }
    }
}
