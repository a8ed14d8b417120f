/*
 * Replaces each 8-bit destination alpha with the source alpha scaled by the disjoint out factor,
 * which shrinks as the destination fills in. Setup reads both raw byte buffers and their strides,
 * then moves a negative source origin to zero. Each clip box is trimmed to the translated source
 * rectangle, and matching rows are walked in both buffers. The old destination value feeds only
 * the factor, not the sum.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.util.Iterator;

/**
 * Dca = Sa * Qa
 * Qa = (1 - Da)/Sa
 * Qa > 1.0 ? 1.0 : Qa
 */
public class ComposeDisjointOut implements IComposer {
    public ComposeDisjointOut() {
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer buffer = surfaceOwner.getBuffer();
        // The cast requires byte-array storage; other storage types throw ClassCastException here.
        byte[] dstRawStorage = (byte[]) buffer.getRawStorage();
        int dstStride = buffer.getStorageStride();

        buffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) buffer.getRawStorage();
        int srcStride = buffer.getStorageStride();

        // A null clip means the whole drawable extent, as one region.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin is shifted to zero, and the destination origin moves by the
        // same amount, so both still refer to the same pixel.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        int da, sa, fa, x, y, srcix, dstix;
        int x1, y1, x2, y2, toDestX, toDestY;

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Destination coordinate minus source coordinate; the row loop subtracts it to locate the
        // matching source byte.
        toDestX = dstX - srcX;
        toDestY = dstY - srcY;

        Iterator<Box> it = dstClipOnSurface.iterator();
        while (it.hasNext()) {
            Box box = it.next();

            x1 = box.getX1();
            y1 = box.getY1();
            x2 = box.getX2();
            y2 = box.getY2();

            // check if we are not beyond the surface buffer void area
            if (x1 < srcX + toDestX)
                x1 = srcX + toDestX;

            if (y1 < srcY + toDestY)
                y1 = srcY + toDestY;

            if (x2 > srcX2 + toDestX)
                x2 = srcX2 + toDestX;

            if (y2 > srcY2 + toDestY)
                y2 = srcY2 + toDestY;

            for (y = y1; y < y2; y++) {
                // One byte per pixel, so a row starts at row times stride, and the column is the
                // destination column mapped back into the source.
                srcix = (y - toDestY) * srcStride + (x1 - toDestX);
                dstix = y * dstStride + x1;

                for (x = x1; x < x2; x++) {
                    sa = srcRawStorage[srcix];
                    da = dstRawStorage[dstix];

                    // A zero source alpha yields Integer.MAX_VALUE. That value is clamped to 255,
                    // and the result is (0*255+127)/255 = 0.
                    int vdiv = (sa & 0xff);
                    fa = vdiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (da & 0xff)) / vdiv);
                    if (fa > 255)
                        fa = 255;

                    // Worked case: sa 100 and da 200 give fa = 255*55/100 = 140, so the stored
                    // value is (100*140+127)/255 = 55. The 0x7F rounds the divide by 255 to the
                    // nearest value.
                    da = ((sa & 0xFF) * fa + 0x7F) / 255;
                    dstRawStorage[dstix] = (byte)da;

                    srcix++;
                    dstix++;
                }
            }
        }
    }

}
