/*
 * Blends a 32-bit ARGB source picture onto a 32-bit ARGB destination surface by editing the int
 * pixel arrays the two drawables expose. compose turns negative source offsets into destination
 * offsets and clamps each box of the destination clip to the source rectangle moved into
 * destination space. It then rewrites the destination pixels in place, row by row. Each channel
 * becomes (source × (255 − destination alpha) + destination × (255 − source alpha) + 127) / 255,
 * capped at 255, and the +127 rounds to the nearest value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeXor implements IComposer {

    /**
     * Both buffers must hold packed ARGB ints, or the casts of getRawStorage throw
     * ClassCastException. Pixels are found at y × stride + x, so strides count ints.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // With no clip, the whole destination drawable's extents are blended.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // check for translation at source and fix
        if (srcX < 0) {
            // With srcX = -3 and dstX = 10, the blend starts at source column 0 and destination
            // column 13, which skips the columns before the source.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        // source extents on the surface
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Destination x equals source x + toDestX, so srcix reads source column x − toDestX of row
        // y − toDestY.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // clamp against source extents
            if (dx1 < srcX + toDestX) {
                // If a box misses the source rectangle, dx1 >= dx2 or dy1 >= dy2 after clamping,
                // and the loops below do nothing for that box.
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
                int srcix = ((y - toDestY) * srcStride) + ((dx1 - toDestX));
                int dstix = (y * dstStride) + dx1;
                for (int x = dx1; x < dx2; x++) {
                    // composition process
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    // An opaque source over a clear destination gives fa = 255 and fb = 0, so the
                    // source is copied: (255 × 255 + 127) / 255 = 255.
                    final int fa = 255 - (dv >>> 24);
                    final int fb = 255 - (sv >>> 24);

                    // perform the composition process
                    int da = ((((sv >>> 24) * fa) + ((dv >>> 24) * fb) + 127) / 255);
                    // Both products can reach 255 × 255, so a sum divided by 255 can approach 510,
                    // and the cap keeps each channel within its 8 bits.
                    if (da > 255) {
                        da = 255;
                    }
                    int dr = ((((sv >>> 16) & 0xff) * fa) + (((dv >>> 16) & 0xff) * fb) + 127) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }
                    int dg = ((((sv >>> 8) & 0xff) * fa) + (((dv >>> 8) & 0xff) * fb) + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    int db = (((sv & 0xff) * fa) + ((dv & 0xff) * fb) + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    // generate the new ARGB value
                    dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);

                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
