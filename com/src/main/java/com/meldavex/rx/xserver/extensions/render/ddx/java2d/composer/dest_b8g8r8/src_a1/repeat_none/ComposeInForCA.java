/*
 * Clears every destination int inside the translated source rectangle to 0, reading nothing from
 * the source buffer. The source offset is clamped to non-negative values, and the destination
 * offset absorbs the difference. One translation then maps source coordinates onto the
 * destination. The clip, or the drawable extent when no clip is given, is walked box by box, each
 * box cut to the source rectangle before its rows are zeroed.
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

/**
 * Sets every destination pixel covered by the source to 0x0.
 */
public class ComposeInForCA implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            // A null clip means the full drawable extent, which the per-box cut below still
            // narrows to the source area.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Compute which part of the source will actually be translated to the dest buffer
        if (srcX < 0) {
            // Folds a negative source x into the destination offset: srcX -2 and dstX 8 become
            // srcX 0 and dstX 10.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Source width and height plus the surface translation give the far edges that bound the
        // cleared rows and columns.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Now set up constants used to calculate actual dest pixel
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Make sure we stay within the region spanned by the source
            if (dx1 < srcX + toDestX) {
                // Converts the source start into destination space; with srcX 0 and toDestX 10, a
                // box from x 3 now starts at 10.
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

            for (int y = dy1; y < dy2; y++) {
                // Index of the first pixel of this row, at one int per pixel.
                int dstix = (y * dstStride + dx1);
                for (int x = dx1; x < dx2; x++) {
                    // The full int is zeroed, top byte included.
                    dstRawStorage[dstix] = 0;
                    dstix++;
                }
            }
        }

    }

}
