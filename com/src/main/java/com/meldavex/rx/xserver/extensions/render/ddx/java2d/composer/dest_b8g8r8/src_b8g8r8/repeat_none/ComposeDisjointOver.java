/*
 * Blends the source picture over the destination within the clip region, reading both surfaces'
 * int arrays through their buffers. The source offset is made non-negative, and each clip box is
 * trimmed to the source extent mapped into destination coordinates. Each trimmed box is walked row
 * by row with parallel source and destination indices. Pixels hold red in the low byte, green in
 * bits 8 to 15 and blue in bits 16 to 23, and each stored result has its top byte cleared.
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

public class ComposeDisjointOver implements IComposer {

    @Override
    @SuppressWarnings("all")
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX,
            int srcY, int dstX, int dstY) {
        //uses PixelBlender function f(s,d) = f(b(s), b(d)) = (as + (1-as/ad)*ab, ad)

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //for source box; remove negative offset if needed
        if (srcX < 0) {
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

        // toDestX and toDestY map a source coordinate to its destination coordinate. Both the trim
        // below and the source index rely on this single offset.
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

            // With fA 0, the red formula reduces to (255 * s + 127) / 255, which equals s for s
            // from 0 to 255. For example, s 200 gives 51127 / 255 = 200, so the source channel is
            // copied.
            int fAdiv = 0xFF, fA = 0; //1 - (dstFormat < ALL) ? 1 : dstAlpha
            if (fA > 0xFF) { fA = 0xFF; }

            for (int y = dy1; y < dy2; y++) {
                // Subtracting the offset turns the destination position back into a source
                // position. With toDestX 13 and dx1 13, the row starts at source column 0 of row y
                // - toDestY.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++) {

                    //fetch values
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    //blend
                    int dr = (0xFF * (sv & 0xFF) + (dv & 0xFF) * fA + 127) / fAdiv;
                    // The cap keeps a channel within one byte, so it cannot spill into the
                    // neighbouring channel when packed.
                    if (dr > 0xFF) { dr = 0xFF; }

                    int dg = (0xFF * ((sv >>> 8) & 0xFF) + ((dv >>> 8) & 0xFF) * fA + 127) / fAdiv;
                    if (dg > 0xFF) { dg = 0xFF; }

                    int db = (0xFF * ((sv >>> 16) & 0xFF) + ((dv >>> 16) & 0xFF) * fA + 127) / fAdiv;
                    if (db > 0xFF) { db = 0xFF; }

                    //store the calculated pixel deatils
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    //increment pointer
                    srcix += 1;
                    dstix += 1;
                }
            }
        }
    }
}
