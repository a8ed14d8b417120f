/*
 * Walks the destination area that a source picture and a per-channel mask cover, and rewrites each
 * destination pixel from its own low three bytes. The source picture is used only for its drawable
 * size and surface translation, which bound the area; its pixel data is not read. A null clip
 * stands for the full destination drawable. Each clip box is cut to the source's reach before the
 * row and column loops run, and the mask is indexed from the adjusted destination origin.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_b8g8r8;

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
 * Keeps no state between calls besides the mask given to the constructor.
 */
public class ComposeSaturate implements IComposer {

    /**
     * Int-backed mask image whose origin sits at the adjusted destination origin.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The storage must be an int array holding one pixel per element; the stride is the number
        // of ints in a row.
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // BufferedImage.getData() returns a copy, so the mask is read as it stands when compose
        // starts; the cast needs an int-backed mask.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        Region dstClip = dstClipOnSurface;
        // Without a clip, the destination drawable's whole extents are used.
        if (dstClip == null) {
            dstClip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }


        int newSrcX = srcX;
        int newSrcY = srcY;
        int newDstX = dstX;
        int newDstY = dstY;

        // A negative source origin is raised to zero and the destination origin moves by the same
        // amount, keeping the two aligned: srcX -4 with dstX 6 becomes srcX 0, dstX 10.
        if (newSrcX < 0) {
            newDstX -= newSrcX;
            newSrcX = 0;
        }

        if (newSrcY < 0) {
            newDstY -= newSrcY;
            newSrcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source's right and bottom edges in surface space, drawable size plus translation,
        // bound how far each box may reach.
        final int x2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int y2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Destination coordinate minus this offset is the matching source coordinate; it is used
        // here only to shift the bounds.
        final int diffX = newDstX - newSrcX;
        final int diffY = newDstY - newSrcY;

        for (Box box : dstClip) {
            int bx1 = box.getX1();
            int by1 = box.getY1();
            int bx2 = box.getX2();
            int by2 = box.getY2();

            // With diffX 10, newSrcX 0 and an untranslated source 8 wide, columns run from 10 up
            // to 18. A box outside that span ends with start >= end, so its loops do nothing.
            if (bx1 < newSrcX + diffX) bx1 = newSrcX + diffX;
            if (by1 < newSrcY + diffY) by1 = newSrcY + diffY;
            if (bx2 > x2 + diffX) bx2 = x2 + diffX;
            if (by2 > y2 + diffY) by2 = y2 + diffY;

            for (int y = by1; y < by2; ++y) {
                // Row starts for destination and mask; both indices then step by one per pixel.
                int dstix   = y * dstStride + bx1;
                int maskix = (y - newDstY) * maskStride + (bx1 - newDstX);  //mask has same translation as dest
                for (int x = bx1; x < bx2; ++x) {
                    final int dv = dstRawStorage[dstix];

                    final int mv = maskRawStorage[maskix];

                    final int mr = mv & 0xFF;
                    final int mg = (mv >>> 8) & 0xFF;
                    final int mb = (mv >>> 16) & 0xFF;

                    int far = (mr == 0) ? Integer.MAX_VALUE : 0/mr;
                    int fag = (mg == 0) ? Integer.MAX_VALUE : 0/mg;
                    int fab = (mb == 0) ? Integer.MAX_VALUE : 0/mb;

                    if (far > 255) far = 255;
                    if (fag > 255) fag = 255;
                    if (fab > 255) fab = 255;

                    // Destination channels come from the low three bytes of the word.
                    final int ddr = dv & 0xFF;
                    final int ddg = (dv >>> 8) & 0xFF;
                    final int ddb = (dv >>> 16) & 0xFF;


                    // The three low bytes are written back as read, and bits 24-31 come out zero.
                    dstRawStorage[dstix] = (ddb << 16) | (ddg << 8) | ddr;
                    dstix++;
                    maskix++;
                }
            }
        }


    }
}
