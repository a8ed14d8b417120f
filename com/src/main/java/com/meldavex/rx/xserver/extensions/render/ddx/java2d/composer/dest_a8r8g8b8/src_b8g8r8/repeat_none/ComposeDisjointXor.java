/*
 * Composites a source without alpha onto a 32-bit destination by the disjoint xor rule, treating
 * the source as opaque since its top byte is never read. Clip boxes, or the destination's extents
 * when the clip is null, are trimmed to the translated source rectangle. Each pixel inside takes
 * one of two results, chosen by its old alpha. At alpha 0, the result is opaque and holds the sum
 * of source and destination colours. At any other alpha, the result is the source colour scaled by
 * 255 minus that alpha, and that value is also the new alpha.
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
 * Xor operation
 * Fa = 1 - min(1, α2/α1)
 */
public class ComposeDisjointXor implements IComposer {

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

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //srcX and srcY for part of src picture can be negative -> normalized it for starting point 0,0
        if (srcX < 0) {
            // Moving dstX by the same amount as srcX keeps both origins aligned; srcX -6 with dstX
            // 6 becomes srcX 0 with dstX 12.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // toDestX and toDestY convert a source coordinate to its destination position for every
        // box.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;


        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamping keeps the box inside the translated source rectangle; a box that ends up
            // empty writes nothing.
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


            for (int y = dy1; y < dy2; y++) {
                // srcix is the source pixel under destination column dx1 on row y - toDestY.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++, srcix++, dstix++) {
                    int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];

                    // fa equals 255 minus the destination alpha: alpha 120 gives 135, and alpha 0
                    // gives 255.
                    int fa = 255*(255-(dv >>> 24))/255; if (fa > 255) fa = 255; // Fa = 1-min(α2/α1, 1)
                    int fbDiv = dv >>> 24;
                    // Alpha 0 takes the MAX_VALUE branch, which is clamped to 255. Any other alpha
                    // yields 0 / alpha = 0.
                    int fb = fbDiv == 0 ? Integer.MAX_VALUE : 0 / fbDiv; if (fb > 255) fb = 255; // Fb is 1 only where dst alpha is 0


                    // At alpha 0, fa and fb are both 255, so da = (65025+0+127)/255 = 255. At
                    // alpha 120, fb is 0, so da = (255*135+127)/255 = 135.
                    int da = (255*fa + (dv >>> 24) * fb + 127) / 255; if (da > 255) da = 255;

                    // The source's low byte lands in bits 16-23 and its third byte in bits 0-7. At
                    // alpha 0, the channel is source plus destination, clamped at 255. At alpha
                    // 120, a source byte of 200 gives (27000+127)/255 = 106.
                    int dr = ((sv       & 0xff) * fa + (dv >>> 16 & 0xff) * fb + 127) / 255; if (dr > 255) dr = 255;
                    int dg = ((sv >>> 8 & 0xff) * fa + (dv >>> 8  & 0xff) * fb + 127) / 255; if (dg > 255) dg = 255;
                    int db = ((sv >>> 16& 0xff) * fa + (dv        & 0xff) * fb + 127) / 255; if (db > 255) db = 255;

                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;
                }
            }
        }
    }
}
