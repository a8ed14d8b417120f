/*
 * Zeroes every destination int inside the translated source rectangle, whatever the source holds;
 * the source buffer is never read. Negative source offsets are clamped and the destination offset
 * is moved to match, then a fixed translation maps source to destination coordinates. Each clip
 * box, or the drawable extent when no clip is passed, is trimmed to that rectangle, and its pixels
 * are set to 0 row by row.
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

public class ComposeIn implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        // Destination stride is in ints, one int per pixel, as the y * dstStride + dx1 indexing
        // below relies on.
        int dstStride = surfaceBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Compute which part of the source will actually be translated to the dest buffer
        if (srcX < 0) {
            // srcX -3 with dstX 10 becomes srcX 0 and dstX 13, so cleared columns begin where
            // source pixels exist.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Only the source size and surface translation are used, to bound the cleared area.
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
                // Boxes starting left of the translated source begin at its edge instead; a box
                // cut to nothing clears no pixels.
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
                int dstix = (y * dstStride + dx1);
                for (int x = dx1; x < dx2; x++) {
                    // Writes 0 to all 32 bits, clearing colour and the top byte alike.
                    dstRawStorage[dstix] = 0;
                    dstix++;
                }
            }
        }
    }

}
