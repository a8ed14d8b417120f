/*
 * Applies the disjoint out blend of a one-bit source mask to a 32-bit ARGB destination, rewriting
 * pixels in place. A missing clip falls back to the destination drawable's extents, and a negative
 * source origin moves onto the destination offset. Each clip box is intersected with the mapped
 * source rectangle before its pixels are recomputed. The written pixel keeps only an alpha byte,
 * and its colour bytes are always zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none;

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

public class ComposeDisjointOut implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer dstBuffer = dstDrawable.getBuffer();
        int[] dstRaw = (int[])dstBuffer.getRawStorage();
        int dstStride = dstBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcDrawable.getBuffer();
        int[] srcRaw = (int[])srcBuffer.getRawStorage();
        // The source is one bit per pixel, so the row length in bits is the int stride times 32.
        int srcStride = srcBuffer.getStorageStride() << 5;
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        // check translate
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point surfaceSrcT = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcJoinXMax = srcPicture.getDrawable().getWidth()+surfaceSrcT.x;
        int srcJoinYMax = srcPicture.getDrawable().getHeight()+surfaceSrcT.y;
        int dstSrcXDiff = dstX-srcX;
        int dstSrcYDiff = dstY-srcY;
        for (Iterator<Box> it = dstClipOnSurface.iterator(); it.hasNext();) {
            Box o = it.next();
            int x1 = o.getX1();
            int y1 = o.getY1();
            int x2 = o.getX2();
            int y2 = o.getY2();
            // Clipping keeps destination columns from dstX up to the source's right edge, which is
            // width plus surface translation, shifted by dstSrcXDiff.
            if (x1 < srcX+dstSrcXDiff)
                x1 = srcX+dstSrcXDiff;
            if (y1 < srcY+dstSrcYDiff)
                y1 = srcY+dstSrcYDiff;
            if (x2 > srcJoinXMax+dstSrcXDiff)
                x2 =  srcJoinXMax+dstSrcXDiff;
            if (y2 > srcJoinYMax+dstSrcYDiff)
                y2 =  srcJoinYMax+dstSrcYDiff;
            for (int y = y1; y < y2; ++y) {
                int srcIdx = ((y-dstSrcYDiff) * srcStride + x1-dstSrcXDiff);
                int dstIdx = (y * dstStride + x1);
                for (int x = x1; x < x2; ++x) {
                    // 1-bit source pixel, most significant bit first
                    int src = (srcRaw[srcIdx >> 5] >>> (31-(srcIdx&31))) & 1;
                    int dst = dstRaw[dstIdx];
                    // A clear bit would divide by zero, so MAX_VALUE is used and then clamped. A
                    // set bit yields 255 minus the destination alpha.
                    int fa = src*255==0?Integer.MAX_VALUE:255*(255-(dst>>>24))/(src*255);
                    fa = fa > 0xff?0xff:fa;
                    // With rounding, destination alpha 0x80 and a set bit give fa = 127 and the
                    // pixel 0x7F000000. For a clear bit, fa is multiplied by zero, giving 0.
                    int da = (src*255*fa + 0x7f)/0xff;
                    dstRaw[dstIdx] = (da<<24);

                    ++dstIdx;
                    ++srcIdx;
                }
            }
        }
    }
}
