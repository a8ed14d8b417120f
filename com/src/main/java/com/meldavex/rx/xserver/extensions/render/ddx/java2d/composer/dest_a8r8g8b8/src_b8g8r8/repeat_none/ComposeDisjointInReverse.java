/*
 * Applies the disjoint in-reverse rule to a 32-bit destination without reading any source pixel.
 * The source picture only supplies its size and surface translation, which bound the area touched.
 * Clip boxes are trimmed to the translated source rectangle; a null clip becomes the destination's
 * extents. Inside a trimmed box, a pixel with non-zero alpha is written back unchanged, and a
 * pixel with alpha 0 is cleared to 0.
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
 * DISJOINT IN REVERSE
 * Fa = 0
 */
public class ComposeDisjointInReverse implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //srcX and srcY for part of src picture can be negative -> normalized it for starting point 0,0
        if (srcX < 0) {
            // Shifting the destination start by the same amount keeps both pictures aligned: srcX
            // -5 with dstX 20 becomes srcX 0 with dstX 25.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }


        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // srcX2 and srcY2 are the source's far edges: its width and height plus its surface
        // translation.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;


        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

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
                // Only the destination index advances, because no source pixel is read.
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++, dstix++) {
                    final int dv = dstRawStorage[dstix];

                    int fbDiv = dv >>> 24;
                    // For any non-zero alpha, 0 / fbDiv is 0, so fb becomes 255. Alpha 0 takes the
                    // MAX_VALUE branch, which the > 255 test turns into 0, so no division by zero
                    // occurs.
                    int fb = fbDiv == 0 ? Integer.MAX_VALUE : 0 / fbDiv; fb = fb > 255 ? 0 : 255-fb; // Fb is 0 only where dst alpha is 0
                    // With fb 255, (c*255+127)/255 returns c for every c in 0..255, so alpha and
                    // colour are rewritten unchanged. With fb 0, all four bytes become 0.
                    int da = ((dv >>> 24) * fb + 127) / 255;

                    int dr = ((dv >>> 16 & 0xff) * fb + 127) / 255;
                    int dg = ((dv >>> 8 & 0xff) * fb + 127) / 255;
                    int db = ((dv & 0xff) * fb + 127) / 255;

                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;
                }
            }
        }
    }
}
