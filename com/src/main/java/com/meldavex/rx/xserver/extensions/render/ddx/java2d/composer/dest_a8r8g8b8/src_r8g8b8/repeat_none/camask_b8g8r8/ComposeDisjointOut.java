/*
 * Composites an opaque source into an ARGB destination through a per-channel mask, writing each
 * result over the destination pixel. The constructor stores the mask image. compose clips each box
 * of the destination clip to the source's footprint, then steps source, destination and mask
 * indices together across each row. Each source colour is multiplied by its mask channel and by a
 * factor from the destination's uncovered share, and the destination's colour is not used.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointOut implements IComposer {
    /**
     * Mask image; compose reads its int buffer and uses its width as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY, int dstX,
                        int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // getData copies the mask raster on each call; the copy is only read.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) // No clip given: use the whole drawable
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin moves to zero and the destination origin shifts to match, e.g.
        // srcX -4 with dstX 0 becomes srcX 0 and dstX 4.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // Source right and bottom edges including surface translation; boxes are clipped to these.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1(); // p1
            int dy1 = box.getY1();
            int dx2 = box.getX2(); // p3
            int dy2 = box.getY2();

            // The box is clipped to where source pixels land; an emptied box runs no iterations.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;

            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;

            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // The mask index is taken relative to dstX and dstY, aligning the mask with the
                // destination origin.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = 255;
                    // Mask red comes from the low byte, green from the next and blue from bits
                    // 16-23, opposite to the source's order.
                    int faDivR = (mv) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv >>> 16) & 0xff;

                    int faA = 255 * (255 - (dv >>> 24)) / 255; // Don't divide by
                    // unpremuled alpha
                    // (there was none)
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24))
                            / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24))
                            / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24))
                            / faDivB;

                    // Capping at 255 turns a zero mask channel into a full factor; dest alpha 0
                    // with mask red m gives 255*255/m, never below 255, so the factor is 255.
                    if (faA > 255)
                        faA = 255;
                    if (faR > 255)
                        faR = 255;
                    if (faG > 255)
                        faG = 255;
                    if (faB > 255)
                        faB = 255;

                    // Result alpha is 255 minus destination alpha, and each colour is source times
                    // mask times its factor; a transparent destination gives source times mask,
                    // e.g. red 200 with mask 128 gives (200*128+127)/255 = 100, then
                    // (100*255+127)/255 = 100.
                    int da = faA;

                    int dr = ((((sv >>> 16 & 0xff) * (mv & 0xff) + 127) / 255) * faR + 127) / 255;

                    int dg = ((((sv >>> 8 & 0xff) * (mv >>> 8 & 0xff) + 127) / 255) * faG + 127) / 255;

                    int db = ((((sv & 0xff) * (mv >>> 16 & 0xff) + 127) / 255) * faB + 127) / 255;

                    // The result overwrites the destination pixel in place.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) |
                            (db);

                    // Source, destination and mask indices advance together; each new row
                    // recomputes them from the strides.
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
