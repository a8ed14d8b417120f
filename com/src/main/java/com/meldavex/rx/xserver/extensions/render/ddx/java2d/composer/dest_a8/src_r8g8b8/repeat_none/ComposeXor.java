/*
 * Applies the Xor operator for an opaque RGB source onto an 8-bit alpha-only destination,
 * replacing each covered alpha byte in place. The destination buffer's raw bytes and stride are
 * fetched once, and the drawable's extents stand in for a missing clip. Each clip box is narrowed
 * to the source area mapped into destination space. Every byte inside is set to its complement
 * with respect to 255. Only the source's size and surface translation are used, never its pixels.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none;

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

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // If no clip region is given, one is created from the destination drawable's full extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        int sx = srcX, sy = srcY;
        int dx = dstX, dy  = dstY;
        int sx1 = sx, sy1 = sy, sx2, sy2;

        // A negative source start becomes zero and the destination start shifts to match. For
        // example, srcY -4 with dstY 2 gives sy1 0 and dy 6.
        if (sx1 < 0) {
            dx += -sx1; sx1 = 0;
        }
        if (sy1 < 0) {
            dy += -sy1; sy1 = 0;
        }

        // The bottom-right bound of the source is its width and height plus its surface
        // translation, later shifted by the destination offset.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        sx2 = srcPicture.getDrawable().getWidth() + translation.x;
        sy2 = srcPicture.getDrawable().getHeight() + translation.y;

        int deltaDstX = dx - sx1;
        int deltaDstY = dy - sy1;

        for (Box box : dstClipOnSurface) {
            int l = box.getX1();
            int t = box.getY1();
            int r = box.getX2();
            int b = box.getY2();

            // Edges are clamped separately, so a box outside the source area yields an empty span
            // and no writes.
            if (l < sx1 + deltaDstX)
                l = sx1 + deltaDstX;
            if (t < sy1 + deltaDstY)
                t = sy1 + deltaDstY;

            if (r > sx2 + deltaDstX)
                r = sx2 + deltaDstX;
            if (b > sy2 + deltaDstY)
                b = sy2 + deltaDstY;

            for (int y = t; y < b; y++) {
                // Each pixel takes one byte, so the row offset is the stride times y plus l.
                int dstix = y * dstStride + l;

                for (int x = l; x < r; x++, dstix++) {
                    byte dv = dstRawStorage[dstix];

                    // Xor with an opaque source: the destination term drops out, da = 1 - dst
                    int fa = 255 - (dv & 0xFF);

                    // For example, dst 255 becomes 0, dst 0 becomes 255 and dst 100 becomes 155.
                    // The result always stays within 0 to 255, so no clamp is applied before the
                    // cast.
                    int da = (fa);

                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
