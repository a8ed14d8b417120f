/*
 * Composites a source without alpha onto a 32-bit destination by the disjoint over rule. Fa is a
 * constant 255, and the source's top byte is never read. The clip region, or the destination's
 * extents when the clip is null, is walked box by box. Each box is trimmed to the translated
 * source rectangle. Every pixel inside ends fully opaque and holds the source colour. The old
 * destination colour is added to it only where the destination alpha was 0.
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
 * DISJOINT OVER
 * Fa = 1
 */
public class ComposeDisjointOver implements IComposer {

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
            // Without a clip, the whole destination drawable is composited.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //srcX and srcY for part of src picture can be negative -> normalized it for starting point 0,0
        if (srcX < 0) {
            // Shifting dstX by the same amount as srcX keeps both origins aligned; srcX -4 with
            // dstX 10 becomes srcX 0 with dstX 14.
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
        // toDestX and toDestY translate source coordinates into destination ones; they stay fixed
        // for every box.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;


        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each box is clamped to the source rectangle moved by toDestX and toDestY. When the
            // box lies fully outside that rectangle, the loops do not run.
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
                // srcix and dstix move together along the row, so both arrays are read at matching
                // positions.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++, srcix++, dstix++) {
                    int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];

                    int fbDiv = dv >>> 24;
                    // fb is 255 only where destination alpha is 0: the MAX_VALUE branch is clamped
                    // down to 255. Any other alpha gives 0 / alpha = 0.
                    int fb = fbDiv == 0 ? Integer.MAX_VALUE : 0 / fbDiv; if (fb > 255) {fb = 255;} // Fb is 1 only where dst alpha is 0
                    // The 255*255 term alone already yields 255 after division, so after the clamp
                    // the written alpha is 255 for every pixel.
                    int da = (255*255 + (dv >>> 24) * fb + 127) / 255; if (da > 255) {da = 255;}

                    // The source's low byte goes to bits 16-23 and its third byte to bits 0-7.
                    // Where fb is 255, a source byte of 200 plus a destination byte of 100 gives
                    // (51000+25500+127)/255 = 300, which is clamped to 255. Where fb is 0, the
                    // channel equals the source byte.
                    int dr = (255*(sv       & 0xff) + (dv >>> 16 & 0xff) * fb + 127) / 255; if (dr > 255) {dr = 255;}
                    int dg = (255*(sv >>> 8 & 0xff) + (dv >>> 8  & 0xff) * fb + 127) / 255; if (dg > 255) {dg = 255;}
                    int db = (255*(sv >>> 16& 0xff) + (dv        & 0xff) * fb + 127) / 255; if (db > 255) {db = 255;}

                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;
                }
            }
        }
    }
}
