/*
 * Composites a source picture into a destination surface using a per-channel mask image held from
 * construction. compose reads the int arrays behind destination, source and mask, trims each
 * destination clip box to the source's extent, and replaces each destination pixel with source
 * colour scaled by a factor derived from the mask. The destination's previous contents are not
 * read. Source and mask hold red in bits 16 to 23, and output pixels put red in the low byte and
 * blue in bits 16 to 23.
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

public class ComposeConjointOut implements IComposer {

    /**
     * Mask addressed from the destination origin (dstX, dstY), with its width as row stride.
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
        // Both buffers must hold int[] storage, or the casts throw ClassCastException.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip, the full destination drawable extent is used.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Shifting a negative source origin to zero moves the destination origin equally; srcX =
        // -4, dstX = 0 becomes srcX = 0, dstX = 4.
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

        // Source-to-destination offset; srcX + toDestX equals dstX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Limits the box to where source pixels exist in destination space; an empty result
            // makes the loops run zero times.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // Source, destination and mask indexes start at the row's first pixel and advance
                // together by one per column.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    int sv = srcRawStorage[srcix];
                    int mv = maskRawStorage[maskix];

                    final int faDivR = (mv >>> 16) & 0xFF;
                    final int faDivG = (mv >>> 8) & 0xFF;
                    final int faDivB = (mv) & 0xFF;
                    // A zero mask channel takes Integer.MAX_VALUE in place of a division by zero.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivR);
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivG);
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivB);

                    // A quotient above 255 gives factor 0, otherwise 255 minus the quotient; mask
                    // 255 gives 65025 / 255 = 255 and so factor 0, and mask 128 gives 508, also
                    // factor 0.
                    faR = faR > 0xFF?0:0xFF - faR;
                    faG = faG > 0xFF?0:0xFF - faG;
                    faB = faB > 0xFF?0:0xFF - faB;

                    // With factor 0 the rounded product is (0 + 127) / 255 = 0.
                    int dr = ((((sv >>> 16) & 0xFF) * faR) + 127 /* round */) / 255;
                    int dg = ((((sv >>> 8) & 0xFF) * faG) + 127 /* round */) / 255;
                    int db = (((sv & 0xFF) * faB) + 127 /* round */) / 255;

                    // Packs blue high and red low, top byte zero.
                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | dr);
                }
            }
        }
    }

}
