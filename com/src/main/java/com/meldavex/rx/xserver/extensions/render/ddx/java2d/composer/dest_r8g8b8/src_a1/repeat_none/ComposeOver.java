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

/* Over composition of an A1 source onto an r8g8b8 destination */
public class ComposeOver implements IComposer {

    /**
     * Where the A1 bit is set the pixel becomes black, and where it is clear the pixel keeps its
     * colour. The upper byte is cleared either way.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY) {

// Get surfaces for our picture drawables
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

// Get storage array and stride for surface
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
// Get storage array and stride (in bits) for A1 source picture
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride() << 5;

// Fall back to the destination drawable extents if no clip is specified
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

// Adjust source, destination pair for the Bounds
        int X1 = srcX;
        // X1 and Y1 hold the source origin, and X2 and Y2 the destination origin. srcX2 and srcY2
        // below are the source's far edges, not part of this pair.
        int Y1 = srcY;
        int X2 = dstX;
        int Y2 = dstY;
        if (X1 < 0) {
            X2 -= X1;
            X1 = 0;
        }
        if (Y1 < 0) {
            Y2 -= Y1;
            Y1 = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // The shift leaves this unchanged. srcX -3 with dstX 10 gives X1 0 and X2 13, and the
        // offset stays 13.
        int toDestX = X2 - X1;
        int toDestY = Y2 - Y1;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if (dx1 < X1 + toDestX) dx1 = X1 + toDestX;
            if (dy1 < Y1 + toDestY) dy1 = Y1 + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                // Recomputed per row from the first column, so the bit cursor never runs on from
                // the previous row.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;

                // Do the actual src over dst composition here for each Pixel
                for (int x = dx1; x < dx2; ++x) {
                    // Read the 1-bit source alpha, most significant bit first
                    int sa = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;

                    int dr, dg, db;

                    int dv = dstRawStorage[dstix];

                    // 0 for a set bit, 255 for a clear one. With the rounded divide below, each
                    // channel stays exact or becomes 0.
                    int fb = (255 - sa * 255);

                    dr = (((dv >>> 16) & 255) * fb + 127) / 255;
                    dg = (((dv >>> 8) & 255) * fb + 127) / 255;
                    db = (((dv) & 255) * fb + 127) / 255;

                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    ++dstix;
                    ++srcix;
                }
            }
        }
    }
}
