/*
 * Walks every destination pixel inside both the clip and the source rectangle placed at the
 * destination offset. For each one it reads the matching bit of a packed one-bit source and the
 * destination int. It then stores the pixel back from its three low bytes, leaving bits 24 to 31
 * zero. The source is addressed by bit index and the destination by int index, and both advance
 * together along each row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

@SuppressWarnings({"ForLoopReplaceableByForEach"})
public class ComposeSaturate implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The source buffer packs 32 one-bit pixels per int, so its stride is multiplied by 32 to
        // count bits.
        int srcStride = srcBuffer.getStorageStride() << 5;

        // A null clip is replaced by one spanning the destination drawable's extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        // For instance, srcY = -4 with dstY = 5 becomes srcY = 0 and dstY = 9, so the destination
        // starts where the first real source row lands.
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The surface translation is added to the source size to find the far edge of source data
        // on its surface.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // toDestX and toDestY convert source coordinates into destination coordinates by addition.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The box is narrowed to where source pixels exist. Taking srcX = 0, dstX = 5 and
            // srcX2 = 8, x runs over 5..13 at most. An empty overlap skips the loops.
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

            //Composit sources on to the destinaton surface.
            for (int y = dy1; y < dy2; y++) {
                // The starting bit is the source row times the bit stride plus the source column
                // mapped back from dx1.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                for (int x = dx1; x < dx2; x++, srcix++, dstix++) {
                    // Word srcix / 32 holds the bit. Within that word, column 0 sits in bit 31, so
                    // the shift is 31 minus the low five bits.
                    int sv = srcRawStorage[srcix >> 5];
                    sv >>>= (31 - (srcix & 0x1F));
                    sv = sv & 1;

                    int dv = dstRawStorage[dstix];

                    //Composit with saturate
                    //Fa = min(1, (1 - Ad)/As)
                    int faDiv = (sv * 255);
                    int fa = faDiv == 0 ? Integer.MAX_VALUE : ((255 - 255) / faDiv);
                    if (fa > 255) {
                        fa = 255;
                    }

                    // Each channel keeps its value, so the write below only affects the top byte.
                    int dr = (dv & 0xFF);
                    int dg = ((dv >>> 8) & 0xFF);
                    int db = ((dv >>> 16) & 0xFF);

                    // The reassembled value has zeros in bits 24 to 31.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                } //end X loop
            } //end Y loop
        }

    }
}
