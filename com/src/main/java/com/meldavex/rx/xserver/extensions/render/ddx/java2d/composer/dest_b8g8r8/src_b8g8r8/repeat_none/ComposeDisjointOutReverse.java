/*
 * Rewrites destination pixels inside the clip region, limited to the area the source picture would
 * cover, using the destination's own channel values scaled by a fixed factor. Each clip box is
 * trimmed against the source extent shifted into destination coordinates. It is then walked row by
 * row with a running index into the destination int array. The source buffer itself is never read;
 * the source picture only supplies its size and surface translation for the trimming.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeDisjointOutReverse implements IComposer {

    @Override
    @SuppressWarnings("all")
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX,
            int srcY, int dstX, int dstY) {
        //uses PixelBlender function f(s,d) = f(b(s), b(d)) = (disjoint-out-reverse(ab,ad), disjoint-out-reverse(as,ad))

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //for source box; remove negative offset if needed
        if (srcX < 0) {
            // Moving dstX by the same amount keeps dstX - srcX fixed. For example, srcX -3 and
            // dstX 10 become srcX 0 and dstX 13, and the offset stays 13. The left trim now starts
            // at 13, which drops three columns that would lie before the source.
            dstX = dstX - srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        //source index cannot be negative
        //source box cannot go beyond image width/height
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //Xclip src surface
            if (dx1 < srcX + toDestX) { dx1 = srcX + toDestX; } //left
            if (dy1 < srcY + toDestY) { dy1 = srcY + toDestY; } //top
            if (dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; } //right
            if (dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; } //bottom

            // With fA 0 and divisor 255, each channel becomes (c * 0 + 127) / 255 = 0, so every
            // covered pixel is written as 0.
            int fAdiv = 0xFF, fA = 0; //1 - (dstFormat < ALL) ? 1 : dstAlpha
            if (fA > 0xFF) { fA = 0xFF; }

            for (int y = dy1; y < dy2; y++) {
                // Rows are stride ints apart, so the first pixel of row y is at y * dstStride +
                // dx1. A box trimmed to empty makes no pass through these loops.
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++) {

                    //fetch values
                    int dv = dstRawStorage[dstix];

                    //blend
                    int dr = ((dv & 0xFF) * fA + 127) / fAdiv;
                    int dg = (((dv >>> 8) & 0xFF) * fA + 127) / fAdiv;
                    int db = (((dv >>> 16) & 0xFF) * fA + 127) / fAdiv;

                    //store the calculated pixel deatils
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    //increment pointer
                    dstix += 1;
                }
            }
        }
    }
}
