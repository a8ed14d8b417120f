/*
 * Blends the alpha of a 32-bit source picture into an 8-bit alpha-only destination using the
 * conjoint over rule, with no repeat. compose looks up both backing arrays and uses the
 * destination's full extents when no clip region is given. It maps source pixels to destination
 * pixels through one fixed offset. It then cuts each clip box to the source's extent and walks it
 * row by row, reading the top byte of each source int as alpha and replacing the destination alpha
 * byte in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeConjointOver implements IComposer {
    @Override
    public void compose(Picture _srcPicture, Picture _dstPicture, Region _dstClipOnSurface, int _srcX, int _srcY, int _dstX, int _dstY) {
        IDDXDrawable surfaceOwner = _dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = _srcPicture.getDrawable().getDDXDrawable();

        //  optimized region (no repeat, no border) compositing
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Destination storage is cast to one byte per pixel and source storage to one int per
        // pixel, so each stride counts array elements per row.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        Region dstClipOnSurface = _dstClipOnSurface;
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(_dstPicture.getDrawable().getDrawableExtents());
        }

        // clipping dest rectangle to top-left
        int srcX = _srcX;
        int srcY = _srcY;
        int dstX = _dstX;
        int dstY = _dstY;
        // Moving a negative source origin to zero shifts the destination by the same amount, so
        // the offset is unchanged: srcX -3 with dstX 10 becomes 0 and 13, and the offset stays 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // get Src visible extents in dst coordinates (for clipping) and shift by (dstX - srcX, dstY - srcY)
        Point translation = PictureComposeJ2D.getSurfaceTranslation(_srcPicture);
        int srcX2 = _srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = _srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            // current Box coordinates in dst point-space
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Box edges are pulled inside the source's span. A box wholly outside that span ends
            // with dx1 >= dx2 or dy1 >= dy2, and its loops run zero times.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; ++x) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    // fb factor for conjoint over operation
                    int fb = ((dv & 0xFF) == 0) ? Integer.MAX_VALUE : (255 * (sv >>> 24)) / (dv & 0xFF);
                    fb = fb > 255 ? 0 : 255 - fb;
                    int da = (255 * (sv >>> 24) + (dv & 0xFF) * fb + 127) / 255;
                    if (da > 255)
                        da = 255;

                    // write composed pixel value
                    dstRawStorage[dstix] = (byte) da;
                    ++srcix;
                    ++dstix;
                } // through the row from [x,y] to [x+1,y]
            } // through Region Box
        } // through Region
    }
}
