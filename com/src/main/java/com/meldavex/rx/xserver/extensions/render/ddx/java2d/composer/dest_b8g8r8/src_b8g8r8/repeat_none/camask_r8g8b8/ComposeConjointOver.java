/*
 * Blends source into destination per channel through a component-alpha r8g8b8 mask, over the part
 * of the destination clip that the source rectangle covers. It reads source, destination and mask
 * pixels and writes the result back to the destination. Setup takes raw int arrays, uses the
 * destination drawable's extents when no clip is given, moves a negative source origin onto the
 * destination, and narrows clip boxes to the mapped source rectangle. Mask red in bits 16 to 23
 * pairs with the low byte of source and destination, and mask blue with bits 16 to 23.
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

/**
 * Adds the source weighted by the mask to the destination, which is weighted per channel by 255
 * minus the r8g8b8 mask channel. Each channel saturates at 255, and no source repeat is applied.
 */
public class ComposeConjointOver implements IComposer {

    /**
     * Mask whose width is its row stride, indexed relative to the adjusted dstX and dstY.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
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

        // Determine src and dest offsets
        if (srcX < 0) {
            // The destination shifts with the source so each source pixel keeps its destination
            // partner.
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
                    // The destination is read before being overwritten, since it contributes its
                    // own share to each blend.
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbDiv = 0x00FF;
                    // 255 * m / 255 is exactly m, so each factor starts as the mask byte.
                    int fbR = (0xFF * ((mv >>> 16) & 0xFF)) / fbDiv;
                    int fbG = (0xFF * ((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = (0xFF * ((mv) & 0xFF)) / fbDiv;

                    // The test never succeeds for byte values, so fb becomes 255 - m, and 255 - fb
                    // in the blend below equals m.
                    fbR = fbR > 255 ? 0 : 0xFF - fbR;
                    fbG = fbG > 255 ? 0 : 0xFF - fbG;
                    fbB = fbB > 255 ? 0 : 0xFF - fbB;

                    // The source is weighted by the mask channel, 255 - fb. A source of 200, a
                    // destination of 100 and a mask of 0 give (0 + 25500 + 127) / 255 = 100.
                    int dr = ((((0xFF - fbR) * (sv & 0xFF)) + ((dv & 0xFF) * fbR)) + 127) / 255;

                    // The two weights sum to 255, so the sum is at most 255 * 255 + 127 = 65152,
                    // and 65152 / 255 = 255; this cap leaves the value unchanged.
                    if (dr > 255)
                        dr = 255;

                    // Green uses the mask's middle byte: a source of 200, a destination of 100 and
                    // a mask of 255 give fb = 0 and (51000 + 0 + 127) / 255 = 200.
                    int dg = (((((0xFF - fbG) * ((sv >>> 8) & 0xFF))) + ((dv >>> 8) & 0xFF) * fbG) + 127) / 255;

                    if (dg > 255)
                        dg = 255;

                    // Blue takes bits 16 to 23 of source and destination against the mask's low
                    // byte: a source of 0, a destination of 255 and a mask of 128 give fb = 127
                    // and (0 + 32385 + 127) / 255 = 127.
                    int db = ((((0xFF - fbB) * ((sv >>> 16) & 0xFF)) + ((dv >>> 16) & 0xFF) * fbB) + 127) / 255;

                    if (db > 255)
                        db = 255;

                    // Packs blue into bits 16 to 23 and red into the low byte, leaving the top
                    // byte zero; all three indices then advance together.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
