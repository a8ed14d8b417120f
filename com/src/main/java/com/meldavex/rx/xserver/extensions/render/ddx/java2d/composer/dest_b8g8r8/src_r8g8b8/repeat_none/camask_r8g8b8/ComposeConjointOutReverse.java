/*
 * Scales each channel of the destination surface, in place, by 255 minus the matching channel of a
 * mask image held from construction. No source pixels are read. The source picture only gives
 * bounds: its origin, size and surface translation trim each destination clip box. Destination
 * pixels hold red in the low byte and blue in bits 16 to 23, and the mask holds red in bits 16 to
 * 23.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointOutReverse implements IComposer {

    /**
     * Mask addressed from the destination origin, with row stride equal to its width.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination buffer must expose int[] storage, or the cast throws ClassCastException.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole destination drawable extent.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin becomes zero and the destination origin shifts to match, so
        // source and destination stay aligned.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trims the box to the source extent placed at (dstX, dstY), keeping mask offsets
            // non-negative; a box left empty skips the loops.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    final int fbDiv = 255;
                    // Each factor first equals the mask byte, since 255 times it divided by 255
                    // returns it.
                    int fbR = (255 * ((mv >>> 16) & 0xFF)) / fbDiv;
                    int fbG = (255 * ((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = (255 * (mv & 0xFF)) / fbDiv;

                    // Inverts the factor to 255 minus the mask byte; mask 128 gives 127, and mask
                    // 0 gives 255, which keeps the destination channel unchanged.
                    fbR = fbR > 0xFF?0:0xFF - fbR;
                    fbG = fbG > 0xFF?0:0xFF - fbG;
                    fbB = fbB > 0xFF?0:0xFF - fbB;

                    // Destination red 200 with factor 127 gives (25400 + 127) / 255 = 100.
                    int dr = ((((dv & 0xFF) * fbR) + 127 /* round */) / 255);
                    int dg = ((((dv >>> 8) & 0xFF) * fbG) + 127 /* round */) / 255;
                    int db = ((((dv >>> 16) & 0xFF) * fbB) + 127 /* round */) / 255;

                    // Stored back in the layout it was read from, top byte zero.
                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | dr);

                }
            }
        }
    }

}
