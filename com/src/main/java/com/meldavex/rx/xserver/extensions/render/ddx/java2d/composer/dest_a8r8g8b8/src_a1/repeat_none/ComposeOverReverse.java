/*
 * Makes destination A8R8G8B8 pixels fully opaque wherever the 1-bit source has a set bit, keeping
 * their colour channels, and leaves pixels under clear bits unchanged. compose gets the int[]
 * storage of both surfaces and shifts negative source offsets onto the destination. It then clamps
 * each clip box to the source area mapped into destination space and updates only alpha in each
 * covered pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeOverReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // 1-bit source: stride and source index are counted in bits
        int srcStride = srcBuffer.getStorageStride() << 5;


        // A null clip falls back to the destination drawable's full extent.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // These are the exclusive far edges of the source rectangle, in the same space as srcX and
        // srcY. The source picture's surface translation is added to its width and height.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // A box lying outside the shifted source rectangle ends up with dx1 >= dx2 or dy1 >=
            // dy2 and is skipped by the loops.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // Each row starts its source bit index and destination int index at dx1, and both
                // then step by one per column.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++, srcix++, dstix++) {
                    int sv = ((srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1F))) & 0x01);
                    int dv = dstRawStorage[dstix];

                    // The unsigned shift keeps destination alpha in 0..255 even when the packed
                    // pixel is a negative int.
                    int fa = 255 - ((dv >>> 24));
                    // A set bit gives (255 * (255 - dA) + 255 * dA + 127) / 255 = 65152 / 255 =
                    // 255 for any dA. A clear bit gives (255 * dA + 127) / 255 = dA.
                    int da = (((sv * 255 * fa) + ((dv >>> 24) * 255)) + 127) / 255;
                    if (da > 255) da = 255;

                    // Colour channels are written back as read, so only alpha can differ.
                    int dr = (dv >>> 16) & 0xFF;
                    int dg = (dv >>> 8) & 0xFF;
                    int db = dv & 0xFF;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
