/*
 * Scales each destination channel by the matching mask channel without reading any source pixels;
 * the source picture only bounds the area touched. compose clips each destination clip box to the
 * source rectangle shifted into destination space, then walks each row. It multiplies the
 * destination low byte by mask bits 16-23, the middle byte by mask bits 8-15, and destination bits
 * 16-23 by the mask low byte, then divides by 255 with rounding.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeInReverse implements IComposer {

    /**
     * The mask is read as packed ints, with its width as row stride and its origin aligned to
     * (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // TODO: handle int extraction for mask better
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative source origin moves to zero and pushes the destination origin by the same
        // amount, which also moves where mask entry 0 lands.
        if (srcX < 0) { dstX -= srcX; srcX = 0; }
        if (srcY < 0) { dstY -= srcY; srcY = 0; }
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
            // Each box is clamped to the source extent, including its surface translation, mapped
            // into destination coordinates. A box wholly outside that extent ends with x1 >= x2 or
            // y1 >= y2, so its loops do nothing.
            if (dx1 < srcX + toDestX) { dx1 = srcX + toDestX; }
            if (dy1 < srcY + toDestY) { dy1 = srcY + toDestY; }
            if (dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; }
            if (dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; }

            for (int y = dy1; y < dy2; ++y) {
// TODO: handle mask right on (x,y)
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // (sa, sr, sg, sb)
                    final int faR = (mv >>> 16) & 0x000000FF;
                    final int faG = (mv >>> 8) & 0x000000FF;
                    final int faB = (mv) & 0x000000FF;
                    // (da, dr, dg, db)
                    int fbR = faR;
                    int fbG = faG;
                    int fbB = faB;

                    // Adding 127 before dividing rounds to nearest: destination 200 with mask 128
                    // gives (25600 + 127) / 255 = 100. The result cannot exceed 255, so no clamp
                    // is needed.
                    int dr = ((dv & 0x000000FF) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0x000000FF) * fbG + 127) / 255;
                    int db = (((dv >>> 16) & 0x000000FF) * fbB + 127) / 255;
                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | dr);
                }
            }
        }
    }

}
