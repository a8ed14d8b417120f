/*
 * Applies the ATOP blend of an 8-bit alpha-only source onto a 32-bit ARGB destination, with each
 * colour channel scaled by its own mask channel and no source repeat. compose fetches the raw
 * arrays of both drawables and the mask image's int array. It then normalizes negative source
 * origins and trims every destination clip box to the source rectangle. Each remaining pixel keeps
 * its destination alpha while its colour is darkened by the source alpha times the mask, and is
 * written back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_r8g8b8;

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
 * PictOpAtop
 * OL => a:Ad c:(1-SaRa)Cd+SaCa
 */
public class ComposeAtop implements IComposer {

    /**
     * Per-pixel mask; this class reads red from bits 16 to 23, green from bits 8 to 15 and blue
     * from the low byte.
     */
    private final BufferedImage maskImage;


    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Destination storage is packed ARGB ints indexed row * stride + column.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // One unsigned alpha byte per source pixel, read with & 0xFF.
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask row length is taken as the image width, and mask coordinates start at (dstX,
        // dstY).
        int maskStride = maskImage.getWidth();


        // A null clip falls back to the full destination extents.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());


        // Normalize so that we don't go off the top left of the surface
        if (srcX < 0) {
            // Example: srcY -5 with dstY 2 becomes srcY 0 and dstY 7, dropping the source rows
            // above the surface.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // Align the source and target coordinate system.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Offsets that turn a source coordinate into a destination coordinate.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamping to the source rectangle on the destination keeps reads inside the source;
            // an empty result leaves the loops with nothing to run.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;

            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;

            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // The source row is y - toDestY and the column dx1 - toDestX; with toDestX 4 and
                // dx1 10 the row starts at source column 6.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // fa is Ad itself, so the source alpha is weighted by how opaque the
                    // destination already is.
                    final int fa = (dv >>> 24);
                    final int fbA = 255 - (sv & 0xFF);
                    // Each colour weight is 255 minus Sa times that mask channel, rounded: Sa 255
                    // with mask red 255 gives weight 0 and clears red, and mask 0 leaves it at
                    // 255.
                    final int fbR = 255 - (((sv & 0xFF) * ((mv >>> 16) & 0xFF) + 127) / 255);
                    final int fbG = 255 - (((sv & 0xFF) * ((mv >>> 8) & 0xFF) + 127) / 255);
                    final int fbB = 255 - (((sv & 0xFF) * (mv & 0xFF) + 127) / 255);

                    //OL => a:Ad c:(1-SaRa)Cd+SaCa
                    int da = (((sv & 0xFF) * fa) + ((dv >>> 24) * fbA) + 127) / 255;
                    // With fa = Ad and fbA 255 - Sa, Sa 255 and Ad 128 give (32640+127)/255 = 128.
                    if (da > 255) da = 255;

                    // Red 180 with fbR 128 gives (23040+127)/255 = 90.
                    int dr = ((((dv >>> 16) & 0xFF) * fbR) + 127) / 255;
                    int dg = ((((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    int db = (((dv & 0xFF) * fbB) + 127) / 255;

                    // Writes the packed ARGB result back over the pixel just read.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }

}
