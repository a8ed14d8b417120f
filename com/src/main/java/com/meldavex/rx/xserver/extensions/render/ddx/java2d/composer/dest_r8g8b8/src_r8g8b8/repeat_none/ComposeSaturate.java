/*
 * Blends source and destination per channel as (s*fa + 255*d + 127) / 255, clamped to 255, and
 * stores the packed result with a zero top byte. This covers the clip area under the mapped source
 * rectangle. The factor fa is fixed at zero, so the source term vanishes and each channel works
 * out to its old destination value. In effect the pass clears the top byte of the covered
 * destination pixels while still reading the source in step.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none;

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
 * Saturate composer.
 */
public class ComposeSaturate implements IComposer {

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        // if source coordinate is negative, then we draw part, but not all data...
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        // Source TIE in it's surface is possibly != (0,0)...
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // correct composing origin...
        int toDestX = dstX - srcX;
        // Adding toDestY to a source row gives the destination row. For example, srcY 0 and dstY
        // 12 put source row 3 at destination row 15.
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            // absolute coordinates...
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // apply source limits...
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // Each destination pixel reads the source pixel at (x - toDestX, y - toDestY), so
                // both indices advance by one per column.
                int srcix = (srcStride * (y - toDestY)) + (dx1 - toDestX);
                int dstix = (dstStride * y) + dx1;
                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    // faDiv is the divisor for 8-bit fractions, and adding half of it before the
                    // integer division rounds to the nearest value instead of down.
                    int faDiv = 255;
                    // the destination has no alpha, so it counts as opaque and the source adds nothing
                    int fa = 0;
                    if (fa > 255)
                        fa = 255;
                    // Traced with d 200 and fa 0: (0 + 51000 + 127) / 255 = 200, because the added
                    // 127 is less than 255, so the channel stays unchanged.
                    int dr = (((sv >>> 16) & 0xFF)*fa + 255*((dv >>> 16) & 0xFF) + faDiv/2) / faDiv;
                    if (dr > 255)
                        dr = 255;
                    int dg = (((sv >>> 8) & 0xFF)*fa + 255*((dv >>> 8) & 0xFF) + faDiv/2) / faDiv;
                    if (dg > 255)
                        dg = 255;
                    int db = (((sv) & 0xFF)*fa + 255*((dv) & 0xFF) + faDiv/2) / faDiv;
                    if (db > 255)
                        db = 255;
                    // The channels go back to bits 16, 8 and 0, with bits 24 to 31 left at zero.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                    ++srcix;
                    ++dstix;
                }
            }
        }
    }

}
