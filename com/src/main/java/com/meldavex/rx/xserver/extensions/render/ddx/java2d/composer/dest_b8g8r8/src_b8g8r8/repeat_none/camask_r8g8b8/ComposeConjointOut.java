/*
 * Writes source pixels weighted by a factor derived from a component-alpha r8g8b8 mask, over the
 * part of the destination clip that the source rectangle covers, replacing each destination pixel
 * without reading it. Setup takes raw int arrays for source, destination and mask, uses the
 * drawable extents as the clip when none is given, moves a negative source origin onto the
 * destination, and narrows each clip box to the mapped source rectangle. As traced below, every
 * mask byte yields a factor of 0, so each pixel written is 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointOut implements IComposer {

    /**
     * Mask whose width is its row stride, indexed relative to the adjusted dstX and dstY.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the destination drawable's extents are walked as one area.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        if (srcX < 0) {
            // The destination moves by the same amount so the pairing of source and destination
            // pixels is kept.
            dstX -= srcX; // make dstX positive
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY; // make dstY positive
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // Source limits in source coordinates, widened by the picture's surface translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Offsets that map source coordinates into the destination.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // Walk through the areas of intersection

        for (Box box : dstClipOnSurface) {
            // Each box is cut to the source rectangle in destination space; an emptied box writes
            // nothing.
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Extreme case
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // The source column is the destination column less toDestX, while the mask column
                // is measured from dstX.
                int srcix = (((y - toDestY) * srcStride) + (dx1 - toDestX));
                int dstix = ((y * dstStride) + dx1);
                int maskix = (((y - dstY) * maskStride) + (dx1 - dstX));
                for (int x = dx1; x < dx2; x++) {

                    int sv = srcRawStorage[srcix];
                    int mv = maskRawStorage[maskix];

                    // Get "fa/a", which is (1 - fb) / a:
                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv) & 0xFF;

                    // A zero mask byte takes MAX_VALUE instead of dividing by zero; bytes 1 to 254
                    // give quotients of at least 256, e.g. 65025 / 128 = 508, and 255 gives
                    // exactly 255.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0xFF * 0xFF / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0xFF * 0xFF / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0xFF * 0xFF / faDivB;

                    // Quotients above 255 map to 0, and a quotient of 255 maps to 255 - 255 = 0,
                    // so with the values above each factor ends at 0.
                    faR = faR > 255 ? 0 : 0xFF - faR;
                    faG = faG > 255 ? 0 : 0xFF - faG;
                    faB = faB > 255 ? 0 : 0xFF - faB;

                    // With a factor of 0, each channel is (0 + 127) / 255 = 0 whatever the source
                    // value.
                    int dr = (((sv & 0xFF) * faR) + 127) / 255;
                    int dg = ((((sv >>> 8) & 0xFF) * faG) + 127) / 255;
                    int db = ((((sv >>> 16) & 0xFF) * faB) + 127) / 255;

                    // The top byte is left zero, and the source, destination and mask indices move
                    // together.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }

}
