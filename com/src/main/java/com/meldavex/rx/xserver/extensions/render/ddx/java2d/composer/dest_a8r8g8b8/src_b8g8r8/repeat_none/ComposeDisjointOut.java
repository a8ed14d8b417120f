/*
 * Composites a source without alpha onto a 32-bit destination using the disjoint out rule. The
 * source counts as opaque because its top byte is never read. The clip, or the destination's
 * extents when the clip is null, is walked box by box. Each box is cut to the translated source
 * rectangle, and each pixel inside it is overwritten. The result is the source colour scaled by
 * 255 minus the destination's old alpha, and that same factor becomes the new alpha.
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
 * DISJOINT OUT
 * Fa = max(1 - α2 / α1, 0), Fb = 0
 */
public class ComposeDisjointOut implements IComposer {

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
            // Moving dstX by the same amount as srcX keeps the source-to-destination offset; srcX
            // -3 with dstX 7 becomes srcX 0 with dstX 10.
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
        // toDestX and toDestY add to a source coordinate to give the destination coordinate; srcY
        // 4 with dstY 24 gives 20.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;


        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The box is clamped to [srcX + toDestX, srcX2 + toDestX) and the matching y range. If
            // the clamped box is empty, neither loop runs.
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
                // srcix is the source pixel under destination column dx1 on row y; with toDestX 20
                // and dx1 30, it starts at source column 10.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++, srcix++, dstix++) {
                    int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];

                    // fa works out to 255 minus the destination alpha: alpha 200 gives 55, and
                    // alpha 0 gives 255. The > 255 clamp leaves these values as they are.
                    int fa = 255*(255-(dv >>> 24))/255; if (fa > 255) {fa = 255;} // Fa=1-min(α2/α1, 1), Fb = 0
                    int da = fa;

                    // The source's low byte lands in bits 16-23 and its third byte in bits 0-7.
                    // With fa 55, a byte of 200 gives (11000+127)/255 = 43.
                    int dr = ((sv & 0xff) * fa + 127) / 255;
                    int dg = ((sv >>> 8 & 0xff) * fa + 127) / 255;
                    int db = ((sv >>> 16 & 0xff) * fa + 127) / 255;

                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;
                }
            }
        }
    }
}
