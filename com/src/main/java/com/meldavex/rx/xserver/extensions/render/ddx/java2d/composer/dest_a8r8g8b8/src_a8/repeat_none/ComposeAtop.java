/*
 * Composites an 8-bit alpha-only source onto a 32-bit ARGB destination with an atop-style
 * weighting. The source is weighted by the destination alpha, and the destination by the inverse
 * of the source alpha. The source has no colour, so colour channels are only scaled down, and the
 * destination alpha comes out essentially unchanged. compose folds negative source offsets into
 * the destination offset and trims each clip box to the source rectangle mapped into destination
 * space. It then updates the remaining pixels in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none;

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
 * Image composition operator.
 *
 * TODO: Consolidate code of all these compose implementations to avoid
 * threading revision, code checking and maintenance.
 *
 */
public class ComposeAtop implements IComposer {
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable(); // The destination
                                                                                              // surface.
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable(); // Alpha-only source
                                                                                          // drawable.

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // Moving a negative source offset onto the destination keeps toDestX and toDestY fixed but
        // raises the left or top bound. Pixels that would read before source index 0 are skipped
        // this way.
        if (srcX < 0) { // TODO: Confirm with 'dst' parameter set.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The source's far edges are its drawable size plus the surface translation reported by
        // PictureComposeJ2D.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // Example: srcY 0, dstY 8, source height 10 and no translation give toDestY 8, so a box
        // with rows 0..50 narrows to rows 8..18. When the ranges do not overlap, the row loop
        // never starts.
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Constrain the destination area of this operation to be within
            // the source 'contents'.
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

            for (int y = dy1; y < dy2; ++y) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX); // Position
                                                                         // in
                                                                         // the
                                                                         // source
                                                                         // buffer.
                int dstix = y * dstStride + dx1; // Position
                                                 // in
                                                 // the
                                                 // destination
                                                 // buffer.
                for (int x = dx1; x < dx2; ++x) {
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    // Compute the blend factors.
                    int fa = dv >>> 24;
                    // fb is the share of the destination that survives, which is the inverse of
                    // the source byte.
                    int fb = 255 - (sv & 0xff);

                    // The alpha computation is simple and fast.
                    int da = ((sv & 0xff) * fa + (dv >>> 24) * fb + 127) / 255;
                    // da stays within 0..255 here because sa*da plus da*(255 - sa) is exactly
                    // da*255. For example, source 128 over alpha 200 gives
                    // (128*200+200*127+127)/255 = 200.
                    if (da > 255)
                        da = 255;

                    // Red 200 under source 128 becomes (200*127+127)/255 = 100. A source of 0
                    // leaves the colour as it was, and a source of 255 makes it 0.
                    int dr = ((dv >>> 16 & 0xff) * fb + 127) / 255;
                    int dg = ((dv >>> 8 & 0xff) * fb + 127) / 255;
                    int db = ((dv & 0xff) * fb + 127) / 255;

                    // Each channel is within 0..255, so repacking into ARGB keeps them in separate
                    // bytes.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    ++srcix; // Advance to the next pixel.
                    ++dstix;
                }
            }
        }
    }
}
