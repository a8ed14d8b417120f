/*
 * Reweights an alpha-first destination by a factor taken from its own alpha, over the area where a
 * source picture lands, clipped to the source rather than tiled. compose reads only the
 * destination pixel array. The source picture supplies just its size and surface translation,
 * which bound the area after the negative-origin correction and the clip to each box. For each
 * pixel it scales the alpha and the three colour bytes by fb and writes them back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none;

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
 * Holds no fields, so each call works only on its arguments and the array it fetches.
 */
public class ComposeConjointInReverse implements IComposer {

    public ComposeConjointInReverse() {
    }

    /**
     * The main compose method, all work is performed here
     */
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Get references to the dest
        IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();

        // Locally cache references to dst buffer fields
        ISurfaceBuffer dstSurfaceBuffer = dstDrawable.getBuffer();
        int[] dstData = (int[]) dstSurfaceBuffer.getRawStorage();
        int dstStride = dstSurfaceBuffer.getStorageStride();

        // If missing region, treat as entire picture
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Offset correction
        if (srcX < 0) {
            // Although no source pixel is read, the shift still moves the destination area; srcX
            // -3 with dstX 10 becomes srcX 0 and dstX 13.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point t = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Compute the bounds for the source
        int sminx = srcX;
        int sminy = srcY;
        // The source size plus its surface translation gives the right and bottom limits of the
        // affected area.
        int smaxx = srcPicture.getDrawable().getWidth() + t.x;
        int smaxy = srcPicture.getDrawable().getHeight() + t.y;

        // Adding this offset maps a source coordinate onto the destination; dstX 15 with srcX 5
        // gives 10.
        int offsetX = dstX - srcX;
        int offsetY = dstY - srcY;

        // Perform compose operations based on region
        for (Box box : dstClipOnSurface) {
            int b_minx = box.getX1();
            int b_miny = box.getY1();
            int b_maxx = box.getX2();
            int b_maxy = box.getY2();

            int minx = b_minx;
            int miny = b_miny;
            int maxx = b_maxx;
            int maxy = b_maxy;

            // Cut the box to the shifted source rectangle; a box that misses it leaves min at or
            // past max, so nothing is written.
            if (minx < sminx + offsetX) {
                minx = sminx + offsetX;
            }
            if (miny < sminy + offsetY) {
                miny = sminy + offsetY;
            }
            if (maxx > smaxx + offsetX) {
                maxx = smaxx + offsetX;
            }
            if (maxy > smaxy + offsetY) {
                maxy = smaxy + offsetY;
            }

            // Compose the image
            for (int y = miny; y < maxy; ++y) {
                // Only a destination index is kept, since no source pixel is read; the stride
                // counts ints per row.
                int dindex = (y * dstStride) + minx;

                for (int x = minx; x < maxx; ++x) {

                    // Part C
                    int Da = dstData[dindex] >>> 24;

                    // Part D
                    int Dr = (dstData[dindex] >>> 16) & 0x000000ff;
                    int Dg = (dstData[dindex] >>> 8) & 0x000000ff;
                    int Db = dstData[dindex] & 0x000000ff;

                    // Conjoint In Reverse, fb
                    int fb = (dstData[dindex] >>> 24) == 0 ? Integer.MAX_VALUE : (((255 * 255)) / (dstData[dindex] >>> 24));
                    // Da 0 takes the maximum value and Da 1 to 254 gives 65025 / Da above 255 (Da
                    // 128 gives 508), both clamped to 255; Da 255 gives 255, so fb is 255 for
                    // every alpha.
                    fb = fb > 255 ? 255 : fb;

                    // With fb 255 each channel rounds back to itself: Da 128 gives (32640 + 127) /
                    // 255 = 128, so the written pixel equals the one read.
                    int Ao = ((Da * fb) + 127) / 255;
                    int Ro = ((Dr * fb) + 127) / 255;
                    int Go = ((Dg * fb) + 127) / 255;
                    int Bo = ((Db * fb) + 127) / 255;

                    // Repack in destination order, alpha in the top byte and blue in the low byte.
                    dstData[dindex] = Ao << 24 | Ro << 16 | Go << 8 | Bo;

                    // Advance one int per pixel along the row.
                    ++dindex;
                }
            }
        }
    }
}
