/*
 * Composites a 1-bit source over an 8-bit alpha destination surface in place, with the source
 * weighted per pixel by the alpha byte of an ARGB mask image. compose gets the three raw arrays
 * and defaults a null clip to the destination drawable's extents. It moves a negative source
 * origin onto the destination offset and clips each region box to the source rectangle placed in
 * destination space. For every covered pixel it reads one source bit, one destination byte and one
 * mask int. It then stores the masked source alpha plus the destination alpha scaled by its
 * complement.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_a8r8g8b8;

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
 * OP_OVER
 * ca-src:     A8R8G8B8 (32 bits)
 * src:        A1       ( 1 bits)
 * dst:        A8       ( 8 bits)
 * ----------------------------------
 * Fa = 1
 * Fb = 1 - As
 * Da = Sa + (Da * (1 - As))
 */
public class ComposeOver implements IComposer {
    /**
     * Supplies the per-pixel alpha through its top byte; the image must be DataBufferInt-backed.
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The int-word stride is multiplied by 32 to index single-bit pixels.
        final int srcStride = srcBuffer.getStorageStride() << 5;

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        // Shifts a negative source row onto the destination row, e.g. srcY -2 with dstY 5 becomes
        // 0 and 7.
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        final int toDestX = (dstX - srcX);
        final int toDestY = (dstY - srcY);

        for (final Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Keeps only the part of the box covered by the source; if nothing remains, the loops
            // run zero times.
            if (dx1 < (srcX + toDestX)) dx1 = (srcX + toDestX);
            if (dy1 < (srcY + toDestY)) dy1 = (srcY + toDestY);
            if (dx2 > (srcX2 + toDestX)) dx2 = (srcX2 + toDestX);
            if (dy2 > (srcY2 + toDestY)) dy2 = (srcY2 + toDestY);

            for (int y = dy1; y < dy2; y++) {
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                // The mask index uses the destination origin, so the mask is aligned with dstX,
                // dstY rather than with the source.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    // Reads one bit, most significant first, from the packed source row.
                    int sv = ((srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1F))) & 0x1); // Src alpha
                    // Sign extension is undone by the 0xFF masks below.
                    int dv = (int)dstRawStorage[dstix]; // Dst alpha
                    int mv = maskRawStorage[maskix]; // Mask alpha value

                    {
                        // A clear bit keeps Fb at 255; a set bit with mask alpha 255 makes Fb 0,
                        // replacing the destination.
                        int fbA = (255 - sv * (mv >>> 24));
                        // When sv is 1, Da 200 with Ma 128 gives (32640 + 200 * 127 + 127) / 255
                        // = 228. When sv is 0 the destination is kept.
                        int da = (((255 * (sv * (mv >>> 24))) + ((dv & 0xFF) * fbA) + 127) / 255);
                        if (da > 255) { da = 255; }

                        dstRawStorage[dstix] = (byte) da;
                    }

                    // All three indices advance together, one pixel each.
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
